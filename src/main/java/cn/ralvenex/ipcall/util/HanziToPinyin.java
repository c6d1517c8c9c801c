/*
 * Converts text to pinyin tokens through a single shared instance whose pinyin4j format is fixed
 * at construction: uppercase, no tone marks, and v for ü. get walks the text one char at a time.
 * It buffers chars that have no pinyin and flushes that buffer as one token before each Chinese
 * character's token.
 */
package cn.ralvenex.ipcall.util;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Splits a text into tokens through pinyin4j: each Chinese character gives a token whose target is
 * its pinyin (first reading), each run of other characters a token whose target is the run itself.
 */
public class HanziToPinyin {

	public static class Token {
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	/**
	 * Built eagerly, so the format is set before any caller can use it.
	 */
	private static final HanziToPinyin sInstance = new HanziToPinyin();

	private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

	private HanziToPinyin() {
		mFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return sInstance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// Null input yields an empty list, as an empty string does.
		if (input == null) {
			return tokens;
		}
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String pinyin = pinyinOf(c);
			if (pinyin == null) {
				other.append(c);
				continue;
			}
			if (other.length() > 0) {
				tokens.add(new Token(other.toString()));
				other.setLength(0);
			}
			tokens.add(new Token(pinyin));
		}
		// Flushes a trailing non-Chinese run; for "ab中cd" the tokens are "ab", "ZHONG" and "cd".
		if (other.length() > 0) {
			tokens.add(new Token(other.toString()));
		}
		return tokens;
	}

	private String pinyinOf(char c) {
		try {
			String[] all = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
			// A null or empty result, or an empty first reading, counts as no pinyin, so the
			// character joins the surrounding non-Chinese run.
			if (all == null || all.length == 0 || all[0].length() == 0) {
				return null;
			}
			return all[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}
}
