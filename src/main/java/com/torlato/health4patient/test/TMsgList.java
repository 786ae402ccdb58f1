/*
 * Builds a fixed set of twelve unread system messages and seeds them into the local database for
 * one user. Each message has a short Chinese verse line as content, a source title, type 1 and the
 * same timestamp string. addMsg2DB calls getMsgData and checks selectSystemMessage for the given
 * uid. It inserts the whole set through insertSystemMsg only when that query returns nothing, so
 * the data is written at most once per uid while at least one of these rows stays in the table.
 */
package com.torlato.health4patient.test;

import android.content.Context;

import com.torlato.health4patient.bean.MessageBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;

import java.util.ArrayList;
import java.util.List;

public class TMsgList {
    /**
     * A new ArrayList is built on every call, so a caller may reorder or edit it without affecting
     * later calls. The list order is the insertion order, and addMsg2DB keeps that order when
     * writing rows.
     */
    public static List<MessageBean> getMsgData() {
        List<MessageBean> list = new ArrayList<MessageBean>();
        MessageBean bean1 = new MessageBean();
        bean1.setContent("言者无罪，闻者足戒。");
        bean1.setDate("2015-06-09 06:15");
        bean1.setRead(false);
        bean1.setTitle("诗经·周南·关雎·序");
        bean1.setType(1);
        list.add(bean1);
        MessageBean bean2 = new MessageBean();
        bean2.setContent("靡不有初，鲜克有终。");
        bean2.setDate("2015-06-09 06:15");
        bean2.setRead(false);
        bean2.setTitle("诗经·大雅·荡");
        bean2.setType(1);
        list.add(bean2);
        MessageBean bean3 = new MessageBean();
        bean3.setContent("手如柔荑，肤如凝脂，脸如蝤麒，齿如瓠犀。巧笑倩兮，美目盼兮。");
        bean3.setDate("2015-06-09 06:15");
        bean3.setRead(false);
        bean3.setTitle("诗经·国风·卫风·硕人");
        bean3.setType(1);
        list.add(bean3);
        MessageBean bean4 = new MessageBean();
        bean4.setContent("南有乔木，不可休思。汉有游女，不可求思。汉之广矣，不可泳思。江之永矣，不可方思。");
        bean4.setDate("2015-06-09 06:15");
        bean4.setRead(false);
        bean4.setTitle("诗经·国风·周南·汉广");
        bean4.setType(1);
        list.add(bean4);
        MessageBean bean5 = new MessageBean();
        bean5.setContent("战战兢兢，如临深渊，如履薄冰。");
        bean5.setDate("2015-06-09 06:15");
        bean5.setRead(false);
        bean5.setTitle("诗经·小雅·小旻");
        bean5.setType(1);
        list.add(bean5);
        MessageBean bean6 = new MessageBean();
        bean6.setContent("岂曰无衣？与子同袍。王于兴师，修我戈矛。与子同仇！ ");
        bean6.setDate("2015-06-09 06:15");
        bean6.setRead(false);
        bean6.setTitle("诗经·秦风·无衣");
        bean6.setType(1);
        list.add(bean6);
        MessageBean bean7 = new MessageBean();
        bean7.setContent("汉之广矣，不可泳思。江之永矣，不可方思。");
        bean7.setDate("2015-06-09 06:15");
        bean7.setRead(false);
        bean7.setTitle("诗经·国风·周南·汉广");
        bean7.setType(1);
        list.add(bean7);
        MessageBean bean8 = new MessageBean();
        bean8.setContent("高山仰止，景行行止 ");
        bean8.setDate("2015-06-09 06:15");
        bean8.setRead(false);
        bean8.setTitle("小雅·车辖");
        bean8.setType(1);
        list.add(bean8);
        MessageBean bean9 = new MessageBean();
        bean9.setContent("江有汜，之子归，不我以。不我以，其后也悔。");
        bean9.setDate("2015-06-09 06:15");
        bean9.setRead(false);
        bean9.setTitle("诗经.召南.江有汜");
        bean9.setType(1);
        list.add(bean9);
        MessageBean bean10 = new MessageBean();
        bean10.setContent("今夕何夕，见此良人。");
        bean10.setDate("2015-06-09 06:15");
        bean10.setRead(false);
        bean10.setTitle("诗经·唐风·绸缪");
        bean10.setType(1);
        list.add(bean10);
        MessageBean bean11 = new MessageBean();
        bean11.setContent("心之忧矣，如匪浣衣。静言思之，不能奋飞。");
        bean11.setDate("2015-06-09 06:15");
        bean11.setRead(false);
        bean11.setTitle("诗经.国风.邶风.柏舟");
        bean11.setType(1);
        list.add(bean11);
        MessageBean bean12 = new MessageBean();
        bean12.setContent("皎皎白驹，在彼空谷，生刍一束，其人如玉。");
        bean12.setDate("2015-06-09 06:15");
        bean12.setRead(false);
        bean12.setTitle("诗经.小雅.白驹");
        bean12.setType(1);
        list.add(bean12);
        return list;
    }

    /**
     * Seeding is all-or-nothing per uid. If even one system message already exists for that user,
     * none of the twelve are added. Calling this twice in a row inserts them only the first time.
     * The result of selectSystemMessage is used with size(), so a null result would throw a
     * NullPointerException.
     */
    public static void addMsg2DB(Context mContext, DatabaseMannger mDbm, String uid) {
        List<MessageBean> dataList = getMsgData();
        List<MessageBean> msgList = mDbm.selectSystemMessage(uid);
        // A size below 1 means the query found no rows, which is the only case that triggers
        // insertion.
        if (msgList.size() < 1) {
            for (int i = 0; i < dataList.size(); i++) {
                MessageBean bean = dataList.get(i);
                // Only the title, content, date and type come from the bean. The four remaining
                // string arguments are passed as empty strings. The read flag set in getMsgData is
                // not passed here, so it is not stored by this call.
                mDbm.insertSystemMsg(uid, bean.getTitle(), bean.getContent(), bean.getDate(), "", "",
                        bean.getType(), "", "");
            }
        }
    }
}
