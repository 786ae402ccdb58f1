/*
 * Builds four sample message-board entries and seeds them for one user when that user has none
 * yet. All four are unread and have type 0, with kind alternating 0, 1, 0, 1. addMsg2DB first
 * queries selectMsgBoard for the uid. Only an empty result leads to each entry being written
 * through insertMsgBoard, in list order.
 */
package com.torlato.health4patient.test;

import android.content.Context;

import com.torlato.health4patient.bean.MsgBoardBean;
import com.torlato.health4patient.sqlite.DatabaseMannger;

import java.util.ArrayList;
import java.util.List;

public class TestMsgBoard {
    public static List<MsgBoardBean> getMsgData() {
        List<MsgBoardBean> list = new ArrayList<MsgBoardBean>();
        MsgBoardBean bean1 = new MsgBoardBean();
        bean1.setContent("小孩输液好吗？");
        // The dates use a year-month-day form with Chinese unit characters and seconds. They are
        // passed to the database as plain strings exactly as written.
        bean1.setDate("2015年07月15日 09:47:07");
        bean1.setRead(false);
        bean1.setType(0);
        bean1.setKind(0);
        list.add(bean1);
        MsgBoardBean bean2 = new MsgBoardBean();
        bean2.setContent("您好尽量不要输液。");
        bean2.setDate("2015年07月18日 09:47:07");
        bean2.setRead(false);
        bean2.setType(0);
        bean2.setKind(1);
        list.add(bean2);
        MsgBoardBean bean3 = new MsgBoardBean();
        bean3.setContent("图片");
        bean3.setDate("2015年08月18日 09:47:07");
        bean3.setRead(false);
        bean3.setType(0);
        bean3.setKind(0);
        list.add(bean3);
        MsgBoardBean bean4 = new MsgBoardBean();
        bean4.setContent("声音");
        bean4.setDate("2015年09月18日 13:47:07");
        bean4.setRead(false);
        bean4.setType(0);
        bean4.setKind(1);
        list.add(bean4);
        return list;
    }

    /**
     * This method inserts either every sample entry or none of them. Any existing board row for
     * the uid blocks the whole insert, and a null query result would fail on size().
     */
    public static void addMsg2DB(Context mContext, DatabaseMannger mDbm, String uid) {
        List<MsgBoardBean> dataList = getMsgData();
        List<MsgBoardBean> msgList = mDbm.selectMsgBoard(uid);
        if (msgList.size() < 1) {
            for (int i = 0; i < dataList.size(); i++) {
                MsgBoardBean bean = dataList.get(i);
                // The date comes before the content in this call's argument order, which differs
                // from the order the bean fields are set. The second argument and the last three
                // string arguments are empty, and the read flag is not passed.
                mDbm.insertMsgBoard(uid, "", bean.getDate(), bean.getContent(),
                        bean.getType(), bean.getKind(), "", "", "");
            }
        }
    }
}
