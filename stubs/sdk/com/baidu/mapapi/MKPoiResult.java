/* Stand-in for a Baidu map SDK result type that the app names but never reads. */
package com.baidu.mapapi;

public class MKPoiResult {
}
