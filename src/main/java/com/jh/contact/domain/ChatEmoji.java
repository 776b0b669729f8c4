package com.jh.contact.domain;

/**
 * One expression: its image and the code that stands for it in a text.
 */
public class ChatEmoji {
	/**
	 * Neither field is checked, so an id may be 0 and a code may be null.
	 */
	private int id;
	private String character;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCharacter() {
		return character;
	}

	public void setCharacter(String character) {
		this.character = character;
	}
}
