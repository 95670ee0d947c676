package com.quaroro.client.backend.status;

import com.quaroro.client.backend.data.BonPlan;

/**
 * Answer to last_bon_plan: historique holds the salon's past bon plans.
 */
public class StatusLastBonPlan extends Status {

	private BonPlan[] historique;

	public BonPlan[] getHistorique() {
		return historique;
	}
}
