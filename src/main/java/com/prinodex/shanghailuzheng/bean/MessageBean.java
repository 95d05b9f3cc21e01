/*
 * Holds one MessageDataVo under the name data, read and written through a getter and setter.
 */
package com.prinodex.shanghailuzheng.bean;

import com.prinodex.shanghailuzheng.vo.MessageDataVo;

public class MessageBean {
	
	private MessageDataVo data;

	public MessageDataVo getData() {
		return data;
	}

	public void setData(MessageDataVo data) {
		this.data = data;
	}

}
