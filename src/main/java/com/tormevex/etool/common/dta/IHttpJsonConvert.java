package com.tormevex.etool.common.dta;

/** Turns the text of a server answer into the object handed to the listener. */
public interface IHttpJsonConvert {

    Object convert(String json);
}
