// Stand-in for the Bukkit API: only the colour code translation.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
	/** The given character becomes § where a colour or format code character follows it. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return textToTranslate.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "(?=[0-9A-FK-ORa-fk-or])", "§");
	}
}
