package com.lenovo.nebula2.pad.epg.agent.exceptions;

/**
 * 网络超时.
 * 
 */
public final class TimeoutException extends EpgAgentException {

}
