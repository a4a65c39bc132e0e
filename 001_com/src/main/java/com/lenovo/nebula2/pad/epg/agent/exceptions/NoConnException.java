package com.lenovo.nebula2.pad.epg.agent.exceptions;

/**
 * 
 * 网络连接异常，URL错误等导致的Agent.
 * 
 * 
 */
public final class NoConnException extends EpgAgentException {
}
