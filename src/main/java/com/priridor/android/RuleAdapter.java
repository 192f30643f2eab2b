/*
 * Binds RuleSet items to list rows using the substitutions item layout, which has a text field and
 * a lock field. Rows use RuleRow holders, which are created new or refilled with setValue when a
 * holder is reused. reloadRules removes marked rules from the shared transformation rules, saves
 * them and refreshes the list.
 */
package com.priridor.android;

import android.app.Activity;

import com.cymero.expr.TransformationRules;
import com.c.a.expr.RuleSet;
import com.priridor.lite.R;

import java.util.List;

class RuleAdapter extends RulesListAdapter {
	public RuleAdapter(Activity context, int resource, List<RuleSet> objects) {
		super(context, resource, objects);
        layoutId = R.layout.item_substitutions_ex;
        fieldIds = new int[] {
			R.id.rulesLeft,
			R.id.ruleslock
		};	
	}
	
	@Override
	RowHolder getRule(int position) {
		RuleSet rule = (RuleSet) getItem(position);
		RowHolder ruleRow = new RuleRow(rule);
		return ruleRow;
	}

	@Override
	RowHolder getRule(int position, RowHolder holder) {
		// A null holder means the row is new; otherwise the existing holder is refilled with the
		// item at this position.
		if (holder == null) {
			RuleSet rule = (RuleSet) getItem(position);
			holder = new RuleRow(rule);
		} else {
			holder.setValue(getItem(position));
		}
		
		return holder;
	}

	@Override
	public void reloadRules() {
		// Marked rules are removed before saving, so they are not saved.
		TransformationRules.getInstance().removeMarked();
		TransformationRules.getInstance().save();
		notifyDataSetChanged();
	}

}
