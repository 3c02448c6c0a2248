package com.infosys.finacle.voicebanking.client.translator.microsoft;

/**
 * The translator's languages: the library's own language type (code "hi", "en", ...).
 */
public final class Language {

	public static final com.memetix.mst.language.Language HINDI = com.memetix.mst.language.Language.HINDI;

	private Language() {
	}

	public static com.memetix.mst.language.Language fromString(String code) {
		return com.memetix.mst.language.Language.fromString(code);
	}
}
