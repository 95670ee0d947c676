/*
 * Groups seven lists of Jour, one per slot jour1 to jour7, as a plain bean with no logic. Each
 * getter returns the list object it was given, not a copy, and returns null until its setter has
 * run.
 */
package com.quaroro.client.backend.data;

import java.util.List;

public class Periodes {

	/**
	 * The seven fields are independent; nothing checks that they are all set or that their lists
	 * are non-empty.
	 */
	private List<Jour> jour1;
	private List<Jour> jour2;
	private List<Jour> jour3;
	private List<Jour> jour4;
	private List<Jour> jour5;
	private List<Jour> jour6;
	private List<Jour> jour7;

	public List<Jour> getJour1() {
		return jour1;
	}

	public void setJour1(List<Jour> jour1) {
		this.jour1 = jour1;
	}

	public List<Jour> getJour2() {
		return jour2;
	}

	public void setJour2(List<Jour> jour2) {
		this.jour2 = jour2;
	}

	public List<Jour> getJour3() {
		return jour3;
	}

	public void setJour3(List<Jour> jour3) {
		this.jour3 = jour3;
	}

	public List<Jour> getJour4() {
		return jour4;
	}

	public void setJour4(List<Jour> jour4) {
		this.jour4 = jour4;
	}

	public List<Jour> getJour5() {
		return jour5;
	}

	public void setJour5(List<Jour> jour5) {
		this.jour5 = jour5;
	}

	public List<Jour> getJour6() {
		return jour6;
	}

	public void setJour6(List<Jour> jour6) {
		this.jour6 = jour6;
	}

	public List<Jour> getJour7() {
		return jour7;
	}

	public void setJour7(List<Jour> jour7) {
		this.jour7 = jour7;
	}
}
