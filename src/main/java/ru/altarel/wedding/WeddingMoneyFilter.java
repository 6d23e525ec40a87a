package ru.altarel.wedding;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * Accepts unsigned decimals with at most `digits` fraction digits (default 2). Text entered before
 * the dot is limited so that dot position plus insert length stays within `length` (7).
 */
public class WeddingMoneyFilter extends DigitsKeyListener {
	private int digits = 2;
	private int length = 7;

	public WeddingMoneyFilter() {
		super(false, true);
	}
	
	public void setDigits(int d) {
		digits = d;
	}
	
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// The parent filter first removes disallowed characters; if it changes the input, the
		// checks below run on its result.
		CharSequence out = super.filter(source, start, end, dest, dstart, dend);

		if (out != null) {
			source = out;
			start = 0;
			end = out.length();
		}

		int len = end - start;

		int dlen = dest.length();

		// Empty input, such as a deletion, is always accepted.
		if (len == 0) {
			return source;
		}

		// Find the position of the decimal .
		for (int i = 0; i < dstart; i++) {
			if (dest.charAt(i) == '.') {
				// being here means, that a number has been inserted after the dot
				// check if the amount of digits is right
				if (((dlen-(i+1)) + len) > digits) {
					return "";
				} else {
					return new SpannableStringBuilder(source, start, end);
				}
			}
		}

		// being here means, dot has not been found.
		// check if source has a dot:
		for (int i = start; i < end; i++) {
			if (source.charAt(i) == '.') {
				int dp = end - (i + 1);
				if (((dlen-dend) + dp) > digits || dstart + (i - start) > length) {
					return "";
				} else {
					return new SpannableStringBuilder(source, start, end);
				}
			}
		}

		// Find position of dot if it is in input
		int dotpos = dlen;
		for (int i = 0; i < dlen; i++) {
			if (dest.charAt(i) == '.') {
				dotpos = i;
			}
		}

		// With no dot, dotpos is the whole length. For example, inserting 2 chars into "123456"
		// gives 6+2 = 8 > 7, so it is rejected.
		if (dotpos + len > length) {
			return "";
		}

		return new SpannableStringBuilder(source, start, end);
	}
}
