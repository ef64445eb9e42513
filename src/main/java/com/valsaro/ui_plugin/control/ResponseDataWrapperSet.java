/*
 * Groups the concrete response types for each API; every nested class is an empty V4APIResponse
 * subclass fixed to one payload type.
 */
package com.valsaro.ui_plugin.control;

import com.valsaro.ui_plugin.model.AlbumData;
import com.valsaro.ui_plugin.model.AlbumListData;
import com.valsaro.ui_plugin.model.Channel;
import com.valsaro.ui_plugin.model.ColumnList;
import com.valsaro.ui_plugin.model.ColumnListData;
import com.valsaro.ui_plugin.model.PgcListData;
import com.valsaro.ui_plugin.model.SoHuProduceListData;

import java.util.List;

/**
 * 所有接口的BaseData的set
 * 
 */
public class ResponseDataWrapperSet {
	/**
	 * A named subclass keeps its full generic argument in its class signature, which a raw Class
	 * literal for V4APIResponse cannot express.
	 */
	public static class ChannelListDataWrapper extends V4APIResponse<List<Channel>>{} // ChannelList的数据wrapper
	public static class ColumnListDataWrapper extends V4APIResponse<ColumnList<List<ColumnListData>>>{} // ColumnList的数据wrapper
	public static class PgcListDataWrapper extends V4APIResponse<PgcListData>{}
	public static class SoHuProduceListDataWrapper extends V4APIResponse<SoHuProduceListData>{}
	
	public static class AlbumDataWrapper extends V4APIResponse<AlbumData>{}
	public static class AlbumListDataWrapper extends V4APIResponse<AlbumListData>{}
}
