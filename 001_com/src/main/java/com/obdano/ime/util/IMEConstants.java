package com.obdano.ime.util;

/**
 * Tables of the keyboard: the symbol popup's eight tabs and their symbols, and the multi-tap
 * choices of the space key.
 */
public class IMEConstants {

	/** Screen density, set when the keyboard is built. */
	public static float Density = 1f;

	/** One title per tab of the symbol popup, in the order MethodSymbol fills them. */
	public static final String[] TAB_TITLE = { "中文", "英文", "网络", "表情", "数学", "特殊", "序号", "希腊" };

	public static final String[] SYMBOL_CN = { "，", "。", "？", "！", "、", "：", "；", "“", "”", "‘",
			"’", "（", "）", "《", "》", "【", "】", "……", "——", "·", "￥", "～" };

	public static final String[] SYMBOL_EN = { ",", ".", "?", "!", ":", ";", "'", "\"", "(", ")",
			"[", "]", "{", "}", "<", ">", "@", "#", "$", "%", "^", "&", "*", "-", "_", "+", "=",
			"/", "\\", "|", "~", "`" };

	public static final String[] SYMBOL_INTERNET = { "www.", ".com", ".cn", ".net", ".org",
			"http://", "https://", "@", "/", ":", "_", "-" };

	public static final String[] SYMBOL_FACE = { ":-)", ":-(", ";-)", ":-D", ":-P", "^_^",
			"-_-", "T_T", "o_O", ">_<", "^o^", "=_=" };

	public static final String[] SYMBOL_NUM = { "+", "-", "×", "÷", "=", "≠", "≈", "±", "<",
			">", "≤", "≥", "%", "‰", "√", "∞", "π", "°", "∑", "∫" };

	public static final String[] SYMBOL_SPECIAL = { "★", "☆", "○", "●", "◎", "◇", "◆", "□",
			"■", "△", "▲", "※", "→", "←", "↑", "↓", "√", "×", "♀", "♂" };

	public static final String[] SYMBOL_NO = { "①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨",
			"⑩", "Ⅰ", "Ⅱ", "Ⅲ", "Ⅳ", "Ⅴ", "Ⅵ", "Ⅶ", "Ⅷ", "Ⅸ", "Ⅹ" };

	public static final String[] SYMBOL_GREECE = { "α", "β", "γ", "δ", "ε", "ζ", "η", "θ", "ι",
			"κ", "λ", "μ", "ν", "ξ", "ο", "π", "ρ", "σ", "τ", "υ", "φ", "χ", "ψ", "ω" };

	/** What the 0 key gives on each press in a row (English multi-tap). */
	public static final String[] SPACE = { " ", "0" };
}
