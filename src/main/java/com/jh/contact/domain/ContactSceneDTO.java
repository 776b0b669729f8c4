/*
 * Holds one contact's scene data under capitalized field names and turns it into a ContactDTO on
 * demand.
 */
package com.jh.contact.domain;

public class ContactSceneDTO {
	private String Position;
	private String SceneId;
	private String UserId;
	private String UserName;
	private String DisplayName;
	private ContactDTO contactDTO;
	public ContactDTO getContactDTO() {
		// Built on the first call and cached; later calls return that same object, so changes made
		// to it are seen by every caller.
		if(contactDTO == null){
			contactDTO = new ContactDTO();
			contactDTO.setName(this.UserName);
			contactDTO.setSceneType(this.SceneId);
			contactDTO.setDisplayName(this.DisplayName);
			contactDTO.setPosition(this.Position);
			contactDTO.setUserid(this.UserId);
		}
		return contactDTO;
	}
	
	
}
