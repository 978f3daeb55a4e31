/*
 * Holds two pieces of static state: per-host regex rewrite rules used by applyRewrite, and a
 * most-recently-used list of hosts saved as a comma-joined preference under "pref_rule_prior".
 */
package com.bravovio.web;

import android.text.TextUtils;

import com.bravovio.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.PatternSyntaxException;

public class RewriteRules {

	private static final ArrayList<String> recentRules = new ArrayList<>();
	/**
	 * Each value array holds pairs: rules[2i] is a regex and rules[2i+1] its replacement. A
	 * trailing unpaired element is ignored because len is length / 2.
	 */
	private static final HashMap<String, String[]> rulePatterns = new HashMap<>();

	// Rules are pattern/replacement pairs; the first one that changes the uri wins.
	public static String applyRewrite(String host, String uri) {
		String[] rules = rulePatterns.get(host);
		if (rules != null) {
			int len = rules.length / 2;
			String uriTemp = uri;
			for (int i = 0; i < len; i++) {
				try {
					uriTemp = uriTemp.replaceAll(rules[2 * i], rules[2 * i + 1]);
					if (!uri.equals(uriTemp)) {
						uri = uriTemp;
						break;
					}
				} catch (PatternSyntaxException ex) {
				}
			}
		}

		return uri;
	}

	/**
	 * Loads the saved list first when the in-memory list is empty, then moves host to the front.
	 * Nothing is saved when host is already first.
	 */
	public static void promoteRule(String host) {
		if (!TextUtils.isEmpty(host)) {
			synchronized (recentRules) {
				if (recentRules.isEmpty()) {
					loadRules();
				}

				int i = 0, len = recentRules.size();
				while (i < len) {
					if (host.equals(recentRules.get(i))) {
						break;
					} else {
						i++;
					}
				}

				// i == len means the host was not found, so it is only inserted; into an empty list too.
				if (i != 0 || len == 0) {
					if (i < len) {
						recentRules.remove(i);
					}

					recentRules.add(0, host);
					saveRules();
				}
			}
		}
	}

	/**
	 * Returns the hosts in most-recent-first order as a new array, or null when none are stored or
	 * saved.
	 */
	public static String[] getRules() {
		synchronized (recentRules) {
			if (recentRules.isEmpty()) {
				loadRules();
			}

			int len = recentRules.size();
			return len <= 0 ? null : recentRules.toArray(new String[len]);
		}
	}

	private static void loadRules() {
		String strRuleHosts = PrefStore.getString("pref_rule_prior", null);
		if (!TextUtils.isEmpty(strRuleHosts)) {
			// Hosts are kept in stored order. This runs only when the in-memory list is empty, so
			// entries are never duplicated by reloading.
			String[] hosts = strRuleHosts.split(",");
			Collections.addAll(recentRules, hosts);
		}
	}

	/**
	 * An empty list is not written.
	 */
	private static void saveRules() {
		int len = recentRules.size();
		if (len > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(recentRules.get(0));
			for (int i = 1; i < len; i++) {
				builder.append(",").append(recentRules.get(i));
			}

			PrefStore.putString("pref_rule_prior", builder.toString());
		}
	}

}
