/*
 * Applies the same row binding as RuleAdapter to Substitution items, with SubstitutionRow holders
 * and the shared substitution rules as the store behind reloadRules.
 */
package com.priridor.android;

import android.app.Activity;

import com.cymero.expr.Substitution;
import com.cymero.expr.SubstitutionRules;
import com.priridor.lite.R;

import java.util.List;

class SubstitutionAdapter extends RulesListAdapter {
	public SubstitutionAdapter(Activity context, int resource, List<Substitution> list) {
		super(context, resource, list);
        layoutId = R.layout.item_substitutions_ex;
        fieldIds = new int[] {
			R.id.rulesLeft,
			R.id.ruleslock
		};	
	}
	
	@Override
	RowHolder getRule(int position) {
		Substitution sub = (Substitution) getItem(position);
		RowHolder expressionRow = new SubstitutionRow(sub);
		return expressionRow;
	}

	@Override
	RowHolder getRule(int position, RowHolder holder) {
		// A null holder means the row is new; otherwise the reused holder is refilled with the
		// item at this position.
		if (holder == null) {
			Substitution sub = (Substitution) getItem(position);
			holder = new SubstitutionRow(sub);
		} else {
			holder.setValue(getItem(position));
		}
		
		return holder;
	}

	@Override
	public void reloadRules() {
		// Marked entries are removed before saving, so they are not written out;
		// notifyDataSetChanged then redraws the rows.
		SubstitutionRules.getInstance().removeMarked();
		SubstitutionRules.getInstance().save();
		notifyDataSetChanged();		
	}

}
