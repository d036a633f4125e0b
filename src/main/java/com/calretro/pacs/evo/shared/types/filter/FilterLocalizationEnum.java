package com.calretro.pacs.evo.shared.types.filter;

/**
 * Keys of the localizable filter messages.
 */
public enum FilterLocalizationEnum {
	/**
	 * Each constant carries the key used to look up its localized message.
	 */
	NOT("FILTER_NOT"),
	EMPTY("FILTER_EMPTY"),
	EMPTY_NAME ("FILTER_EMPTY_NAME");

	private String messagesKey;
	

	FilterLocalizationEnum(String messagesKey) {
		this.messagesKey = messagesKey;
	}
	/**
	 * @return the message key that is used to get the message.
	 */
	public String getMessagesKey() {
		return messagesKey;
	}

}
