package com.valsaro.ui_plugin.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sohu.lib.net.parse.CommonDataParser;
import com.valsaro.ui_plugin.model.Channel;
import com.valsaro.ui_plugin.model.ColumnList;

import org.junit.Test;

public class ResponseDataWrapperSetTest {

    @Test
    public void wrappersParseStatusAndTypedData() {
        ResponseDataWrapperSet.ChannelListDataWrapper channels = (ResponseDataWrapperSet.ChannelListDataWrapper)
                new CommonDataParser(ResponseDataWrapperSet.ChannelListDataWrapper.class)
                        .parse(null, "{\"status\":200,\"statusText\":\"OK\",\"data\":[{},{}]}");
        assertEquals(200, channels.getStatus());
        assertEquals("OK", channels.getStatusText());
        assertEquals(2, channels.getData().size());
        assertTrue(channels.getData().get(1) instanceof Channel);

        ResponseDataWrapperSet.ColumnListDataWrapper columns = (ResponseDataWrapperSet.ColumnListDataWrapper)
                new CommonDataParser(ResponseDataWrapperSet.ColumnListDataWrapper.class)
                        .parse(null, "{\"status\":10001,\"data\":{}}");
        assertEquals(10001, columns.getStatus());
        assertTrue(columns.getData() instanceof ColumnList);
    }
}
