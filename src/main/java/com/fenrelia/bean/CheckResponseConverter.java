/*
 * Retrofit converter that builds an UpdateBean from a response body by passing the body's byte
 * stream to ParseTool.parseUpdateInfo.
 */
package com.fenrelia.bean;

import com.fenrelia.utils.ParseTool;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class CheckResponseConverter implements Converter<ResponseBody, UpdateBean> {

    @Override
    public UpdateBean convert(ResponseBody value) throws IOException {
        return ParseTool.parseUpdateInfo(value.byteStream());
    }
}
