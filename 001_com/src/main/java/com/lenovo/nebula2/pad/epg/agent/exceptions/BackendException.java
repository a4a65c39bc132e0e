package com.lenovo.nebula2.pad.epg.agent.exceptions;

/**
 * 
 * 后台数据异常. Network Response 不为200，比如404，302， 500等错误 Json 结构有问题，比如少结束符，取值类型不对等，
 * 
 */
public final class BackendException extends EpgAgentException {

}
