/*
 * Orders CityBean objects by comparing their getQuanpin() strings alphabetically, ignoring letter
 * case.
 */
package com.business.util;

import com.business.bean.CityBean;

import java.util.Comparator;

/**
 * 按城市全拼排序
 */
public class PinyinComparator implements Comparator<CityBean> {

	@Override
	public int compare(CityBean o1, CityBean o2) {
		return o1.getQuanpin().compareToIgnoreCase(o2.getQuanpin());
	}
}
