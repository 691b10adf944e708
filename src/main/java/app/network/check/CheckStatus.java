package app.network.check;

/**
 * Result of one network check. The checkers map ok, warning and error to the report states
 * success, warning and error; checking is the state of a check still running and has no report
 * state.
 */
public enum CheckStatus
{
	ok,
	warning,
	error,
	checking
}
