package com.garmetro.carrera.thrift;

/**
 * Stand-in for the Carrera client (served by no registry): the answer to a send, code 0 meaning sent.
 */
public class Result {

    public int code;

    public String msg;

    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
