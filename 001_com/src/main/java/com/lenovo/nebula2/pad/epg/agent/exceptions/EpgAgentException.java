/*
 * Checked base type for the agent's backend, timeout and connection failures.
 */
package com.lenovo.nebula2.pad.epg.agent.exceptions;

public class EpgAgentException extends Exception {

}
