/*
 * Contract for reading and deleting a user's recent contacts by scene type and for fetching user
 * details by id; each method may throw.
 */
package com.jh.contact.service;

import com.jh.contact.domain.ContactDTO;
import com.jh.contact.domain.NewlyContactsDto;

import java.util.List;

public interface IContactComponentService {
	  public List<NewlyContactsDto> queryNewlyContacts(String userid,String sceneType) throws Exception;
	  //删除最近联系人
	  public void deleteContact(String userid,String otheruserid,String sceneType) throws Exception;
	//获取用户信息
	  public List<ContactDTO> getAppUserInfos(List<String> userIds)throws Exception;
  }
