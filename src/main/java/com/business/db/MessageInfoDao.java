/*
 * Wraps an ORMLite Dao for MessageInfoBean rows, taken from the shared DatabaseHelper, and offers
 * insert-if-new by guid, a newest-first listing, update, and lookups by guid or by id. add calls
 * getMessage to skip guids that are already stored, and insertList sends every item through add.
 * Each SQLException is printed and not rethrown, so callers see null or no change instead of an
 * error.
 */
package com.business.db;

import android.content.Context;

import com.business.bean.MessageInfoBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class MessageInfoDao {

	private DatabaseHelper helper;
	private Dao<MessageInfoBean, Integer> messageDaoOpe;
	private Context context;

	public MessageInfoDao(Context mContext) {
		context = mContext;
		try {
			helper = DatabaseHelper.getHelper(context);
			messageDaoOpe = helper.getDao(MessageInfoBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void add(MessageInfoBean bean) {
		try {
			// Deduplicates on guid: a bean whose guid already exists is ignored, and the stored
			// row is not updated with its values.
			MessageInfoBean message = getMessage(bean.getGuid());
			if (message == null) {
				messageDaoOpe.create(bean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void insertList(List<MessageInfoBean> beans) {

		// Each item costs one guid query plus at most one insert, with no shared transaction.
		for (MessageInfoBean item : beans) {
			add(item);
		}
	}

	public List<MessageInfoBean> queryMessages() {
		List<MessageInfoBean> messages = null;
		try {
			// orderBy with false sorts createtime descending, so the newest message comes first; a
			// failed query returns null rather than an empty list.
			messages = messageDaoOpe.queryBuilder().orderBy("createtime", false)
					.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messages;
	}

	public void updateMessage(MessageInfoBean bean) {
		try {
			messageDaoOpe.update(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public MessageInfoBean getMessage(String guid) {
		MessageInfoBean bean = null;
		try {
			QueryBuilder<MessageInfoBean, Integer> builder = messageDaoOpe
					.queryBuilder();
			// Matches on the guid column; if several rows share a guid, only the first one the
			// query returns is used.
			builder.where().eq("guid", guid);
			PreparedQuery<MessageInfoBean> pq = builder.prepare();
			List<MessageInfoBean> list = messageDaoOpe.query(pq);
			if (list != null && list.size() > 0) {
				bean = list.get(0);
			}
		} catch (Exception e) {
		}
		return bean;
	}

	public MessageInfoBean get(int id) {

		MessageInfoBean bean = null;
		try {
			bean = messageDaoOpe.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return bean;
	}
}
