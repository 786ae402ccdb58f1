/*
 * Tests for JsonHandler's parsing of server replies. A getConstants reply with status "200"
 * becomes a ConfigBean with every field copied and the cloud class URL also set on MyApplication.
 * A reply with another status gives null. A hot event reply with no data gives an empty list.
 */
package com.torlato.health4patient.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torlato.health4patient.base.MyApplication;
import com.torlato.health4patient.bean.ConfigBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The getConstants reply (/hightversion/commonparams/getConstants) becomes the ConfigBean that the
 * splash screen routes on (ad gif path and isOpen) and that Home reads for the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonHandlerTest {

	@Test
	public void getConstantsReplyBecomesConfigBean() throws Exception {
		// Every value in the reply is a string, including the flags, and data is an array with a
		// single object.
		JSONObject reply = new JSONObject("{\"status\":\"200\",\"msg\":\"\",\"data\":[{"
				+ "\"cloudClassUrl\":\"http://127.0.0.1:18080/cloudclass/tabulation?from=App&type=0&format=jjk&userId=\","
				+ "\"isUpdate\":\"true\",\"isOpenUpdate\":\"0\","
				+ "\"updateUrl\":\"http://127.0.0.1:18080/app.apk\",\"updateIntroduce\":\"修复问题\","
				+ "\"newVersion\":\"2.1\",\"patientGifPath\":\"http://127.0.0.1:18080/ad/splash.gif\","
				+ "\"isOpen\":\"1\",\"isOpenVideoSwitch\":\"1\",\"keyNameVideo\":\"v\",\"keyname\":\"k\","
				+ "\"keynameUpdate\":\"u\",\"downUrl\":\"\"}]}");

		ConfigBean bean = JsonHandler.getConfigBean(reply);

		assertNotNull(bean);
		assertEquals("1", bean.getIsOpen());
		assertEquals("http://127.0.0.1:18080/ad/splash.gif", bean.getPatientGifPath());
		assertEquals("true", bean.getIsUpdate());
		assertEquals("0", bean.getIsOpenUpdate());
		assertEquals("http://127.0.0.1:18080/app.apk", bean.getUpdateUrl());
		assertEquals("修复问题", bean.getUpdateIntroduce());
		assertEquals("2.1", bean.getNewVersion());
		String cloudUrl = "http://127.0.0.1:18080/cloudclass/tabulation?from=App&type=0&format=jjk&userId=";
		assertEquals(cloudUrl, bean.getCloudClassUrl());
		// The parse also writes the URL into the static MyApplication.cloudListUrl, so this
		// assertion checks that side effect as well as the bean.
		assertEquals(cloudUrl, MyApplication.cloudListUrl);
	}

	@Test
	public void non200ReplyGivesNull() throws Exception {
		// The data array is present and valid here, so the null result can only come from the
		// "500" status.
		JSONObject reply = new JSONObject("{\"status\":\"500\",\"msg\":\"服务器忙\",\"data\":[{\"isOpen\":\"1\","
				+ "\"isUpdate\":\"false\",\"isOpenUpdate\":\"0\",\"patientGifPath\":\"\"}]}");

		assertNull(JsonHandler.getConfigBean(reply));
	}

	@Test
	public void hotEventReplyWithoutDataGivesAnEmptyList() throws Exception {
		// The reply has no data key at all; the parser must still give an empty list rather than
		// null or an exception.
		java.util.List<?> list = JsonHandler.getJson_moreHotEvent(new JSONObject("{\"status\":\"500\",\"msg\":\"服务器忙\"}"));
		assertTrue(list.isEmpty());
	}
}
