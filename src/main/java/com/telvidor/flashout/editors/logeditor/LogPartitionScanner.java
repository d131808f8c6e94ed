/*
 * Splits log text into partitions by message kind. Each kind starts at its label, such as
 * "ERROR:", and runs across line breaks up to that kind's own end marker. Text outside these spans
 * keeps the default content type. TYPES, LABELS and ENDS are parallel arrays, and LogConfiguration
 * uses the order of TYPES to choose colours.
 */
package com.telvidor.flashout.editors.logeditor;

import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class LogPartitionScanner extends RuleBasedPartitionScanner {

	public final static String LOG_INFO = "__log_info";
	public final static String LOG_WARNING = "__log_warning";
	public final static String LOG_ERROR = "__log_error";
	public final static String LOG_DEBUG = "__log_debug";
	public final static String LOG_SERVER_IN = "__log_server_in";
	public final static String LOG_SERVER_OUT = "__log_server_out";

	/**
	 * The order is shared by the partitioner's legal types and the colour table in
	 * LogConfiguration, so a reorder changes which colour each kind gets.
	 */
	public final static String[] TYPES = { LOG_INFO, LOG_WARNING, LOG_ERROR, LOG_DEBUG, LOG_SERVER_IN, LOG_SERVER_OUT };

	// invisible end markers, one for each kind of message
	public final static String INFO_END = "\u200B";
	public final static String WARNING_END = "\u200C";
	public final static String ERROR_END = "\u200D";
	public final static String DEBUG_END = "\u2060";
	public final static String SERVER_IN_END = "\u2061";
	public final static String SERVER_OUT_END = "\u2062";

	/**
	 * LABELS[i] and ENDS[i] belong to TYPES[i]; all three arrays must keep the same length and
	 * order.
	 */
	private final static String[] LABELS = { "INFO:", "WARNING:", "ERROR:", "DEBUG:", "INCOMING:", "SEND:" };
	private final static String[] ENDS = { INFO_END, WARNING_END, ERROR_END, DEBUG_END, SERVER_IN_END, SERVER_OUT_END };

	public LogPartitionScanner() {
		IPredicateRule[] rules = new IPredicateRule[TYPES.length];
		// MultiLineRule spans line breaks, so a message such as "ERROR:" followed by two lines
		// stays in one partition.
		for (int i = 0; i < TYPES.length; i++)
			rules[i] = new MultiLineRule(LABELS[i], ENDS[i], new Token(TYPES[i]));
		setPredicateRules(rules);
	}
}
