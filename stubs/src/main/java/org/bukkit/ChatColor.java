// Stand-in for the Bukkit API: the colours that the plug-in uses.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), GRAY('7'), RED('c'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00A7" + code;
	}
}
