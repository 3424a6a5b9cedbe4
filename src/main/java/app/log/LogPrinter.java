/*
 * Per-level tagged message sink; shown implementations return 1 if accepted, else 0.
 */
package app.log;

interface LogPrinter
{
	void flush();

	int verbose(String tag, String msg);

	int warn(String tag, String msg);

	int debug(String tag, String msg);

	int info(String tag, String msg);

	int error(String tag, String msg);
}
