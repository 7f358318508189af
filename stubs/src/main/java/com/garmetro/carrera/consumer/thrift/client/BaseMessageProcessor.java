package com.garmetro.carrera.consumer.thrift.client;

import com.garmetro.carrera.consumer.thrift.Context;
import com.garmetro.carrera.consumer.thrift.Message;

/**
 * Stand-in for the Carrera client (served by no registry): handles one delivered message; FAIL has it
 * delivered again after the consumer's retry interval.
 */
public interface BaseMessageProcessor {

    enum Result {
        SUCCESS,
        FAIL
    }

    Result process(Message message, Context context);
}
