/*
 * Renders a readable license report as text in caller-supplied markup: every line is wrapped in
 * prefix and suffix, and groups of lines are framed by rowStart and rowEnd. Module display texts
 * are localized messages, looked up by module name in a map that the constructor fills once.
 * buildReport writes rows for the product, path and licensee, then a version row, then the module
 * section from buildModuleSection, which lists each used module that has a registered text.
 */
package license.info;

import java.util.HashMap;

import version.res.Messages;
import app.util.GeneralUtil;
import app.util.Message;
import app.util.ParameterizedMessage;

public class LicenseTextBuilder {
	private String locale;
	
	private String prefix;
	private String suffix;
	
	private String rowStart;
	private String rowEnd;
	
	private String newline;
	
	/**
	 * Maps module name to its localized message, with one key for each entry of
	 * ModuleInfo.moduleNames; three entries share message 1723 and differ only in the argument
	 * they pass.
	 */
	private HashMap modules;

	public LicenseTextBuilder(String locale, String prefix, String suffix, String rowStart, String rowEnd, String newline) {
		super();
		
		this.locale = locale;
		
		this.prefix = prefix;
		this.suffix = suffix;
		
		this.rowStart = rowStart;
		this.rowEnd = rowEnd;
		
		this.newline = newline;
		
		this.modules = new HashMap();
		this.modules.put("annotate", new ParameterizedMessage(locale, 959));
		
		this.modules.put("htmlview", new ParameterizedMessage(locale, 1858));
		this.modules.put("htmltouch", new ParameterizedMessage(locale, 1859));
		this.modules.put("printAccel", new ParameterizedMessage(locale, 958));
		this.modules.put("pdf", new ParameterizedMessage(locale, 746));
		this.modules.put("cold", new ParameterizedMessage(locale, 933));
		this.modules.put("lzw", new ParameterizedMessage(locale, 960));
		this.modules.put("v3png", new ParameterizedMessage(locale, 748));
		
		this.modules.put("email", new ParameterizedMessage(locale, 1358));
		this.modules.put("msexcel", new ParameterizedMessage(locale, 1723, new String[] {"Microsoft Excel"}));
		this.modules.put("mspowerpoint", new ParameterizedMessage(locale, 1723, new String[] {"Microsoft PowerPoint"}));
		this.modules.put("msword", new ParameterizedMessage(locale, 1723, new String[] {"Microsoft Word"}));
		this.modules.put("stellent", new ParameterizedMessage(locale, 1160, new String[] {"Oracle Outside In Viewer " + (char)169 + " 1991, 2013 Oracle."}));

		this.modules.put("burn", new ParameterizedMessage(locale, 1161));
		this.modules.put("streamer", new ParameterizedMessage(locale, 1368));
		
		this.modules.put("pro", new ParameterizedMessage(locale, 749));
	}

	public String buildReport(String productName, String productLine, String productNote, ji.fileio.ModuleInfo mi, String builtinText) {

		StringBuffer sb = new StringBuffer();

		StringBuffer reg = new StringBuffer();

		// --- product name: version

		sb.append(this.rowStart);

		reg.append(productName).append(" - ");
		// A read-only store shows a fixed message in place of its type.
		if (mi.isReadOnly())
			reg.append(Messages.getMessage(81, locale));
		else
			reg.append(mi.getType());

		sb.append(wrap(reg.toString()));

		// --- product line

		sb.append(wrap(productLine));

		// --- path to the product

		sb.append(wrap(mi.getPath()));

		// --- product note

		sb.append(wrap(productNote));

		// -- company name

		String cn = mi.getName();

		// This branch closes the current row early and opens a second row for the block of fixed
		// messages, so a read-only report has four rows against three in the other branch.
		if (mi.isReadOnly()) {
			sb.append(wrap(Messages.getMessage(78, locale)));
			// Here an empty name is skipped as well; the other branch skips only null.
			if (!GeneralUtil.isEmpty(cn))
				sb.append(wrap(Messages.getMessage(45, locale) + cn));
			sb.append(this.rowEnd);

			sb.append(this.rowStart);
			sb.append(wrap(Messages.getMessage(82, locale)));
			sb.append(wrap(Messages.getMessage(83, locale)));
			sb.append(wrap(Messages.getMessage(84, locale)));
			sb.append(wrap(Messages.getMessage(85, locale)));
			sb.append(wrap(Messages.getMessage(86, locale)));
			sb.append(wrap(Messages.getMessage(87, locale)));
			sb.append(wrap(Messages.getMessage(88, locale)));
			StringBuffer sbKey = new StringBuffer();
			sbKey.append(Messages.getMessage(89, locale)).append(Messages.getValue(locale, false));
			sb.append(wrap(sbKey.toString()));
			sb.append(wrap(Messages.getMessage(90, locale)));
		} else {
			if (cn != null)
				sb.append(wrap(Messages.getMessage(45, locale) + cn));

			StringBuffer sbName = new StringBuffer();
			sbName.append(Messages.getMessage(61, locale)).append(mi.getKey()).append(", ").append(mi.getTitle());
			sb.append(wrap(sbName.toString()));
		}

		sb.append(this.rowEnd);
		sb.append(this.rowStart);

		// product - product line - product line note
		if(!GeneralUtil.isEmpty(Messages.getProductName())){
			sb.append(wrap(Messages.getMessage(680, locale) + " - " + Messages.getProductName()));
			if(!GeneralUtil.isEmpty(Messages.getProductLine())) {
				sb.append(wrap(Messages.getProductLine()));
			}
			if(!GeneralUtil.isEmpty(Messages.getProductNote())) {
				sb.append(wrap(Messages.getProductNote()));
			}
		}

		// -- for the label

		sb.append(wrap(Messages.getMessage(957, locale) + Messages.getLabel(locale, false)));

		// -- for the version

		sb.append(wrap(Messages.getValue(locale, false)));
		
		// A hidden store gets one extra fixed marker line in the version row.
		if(mi.isHidden()) {
			sb.append(wrap("(Support License)"));
		}

		sb.append(wrap(builtinText));

		sb.append(this.rowEnd);
		sb.append(this.rowStart);

		// -- module information section

		sb.append(buildModuleSection(locale, mi));

		sb.append(this.rowEnd);
		return sb.toString();
	}

	/**
	 * Returns the module lines under a heading line, or an empty string when no used module yields
	 * any text. An installed module is looked up by its own name; an uninstalled one is looked up
	 * only for a read-only store, under its name with an underscore appended, and is otherwise
	 * left out.
	 */
	public String buildModuleSection(String locale, ji.fileio.ModuleInfo mi) {
		StringBuffer sb = new StringBuffer();
		String name;

		String finalModS = "";

		String[] modNames = mi.getNames();

		for (int i = 0; i < modNames.length; i++) {
			// Null slots in the name array are skipped.
			if (modNames[i] == null)
				continue;

			ModuleInfo modInf = mi.getInfo(modNames[i]);

			name = modInf.getName();
			modInf.getEnd();
			String modText = null;

			if (modInf.isUsed()) {
				Message m = null;
				if (modInf.isInstalled()) {
					m = findModule(name);
				} else if (mi.isReadOnly()) {
					m = findModule(name + "_");
				}
				if (m != null) {
					modText = m.getMessageWithParentId(locale);
				}
				if (modText != null)
					sb.append(wrap(modText));
			}
		}

		// replace the escaped line breaks with the configured newline
		int nlIdx = -1;
		// Turns each two-character sequence backslash-n in the module texts into the configured
		// newline, so with newline <br> the text A\nB becomes A<br>B; indexOf searches from the
		// start again after each replacement.
		while ((nlIdx = sb.indexOf("\\n")) != -1) {
			sb.replace(nlIdx, nlIdx + 2, this.newline);
		}

		if (sb.length() != 0) {
			finalModS = wrap(Messages.getMessage(54, locale)) + sb.toString();
		}
		return finalModS;
	}

	// --- some helper methods

	private String wrap(String s) {
		// Every printed value passes through here, so changing prefix or suffix changes every line
		// of the report.
		return this.prefix + s + this.suffix;
	}

	private Message findModule(String name) {
		return (Message) this.modules.get(name);
	}
}
