package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.BonPlan;

/**
 * Answer to last_bon_plan: historique holds the salon's past bon plans.
 */
public class StatusLastBonPlan {

	private String status;
	private BonPlan[] historique;

	public String getStatus() {
		return status;
	}

	public BonPlan[] getHistorique() {
		return historique;
	}
}
