/*
 * Wraps another LogPrinter and forwards each message at the same level, splitting messages longer
 * than 512 characters into consecutive pieces that are each sent with the original tag. Every
 * level method builds an Emitter that calls the matching method on the wrapped printer and hands
 * it to sendChunked, which chooses between one call and a loop over split's pieces. flush passes
 * straight through.
 */
package app.log;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class ChunkingPrinter implements LogPrinter
{
	// ==================================
	// private variables
	// ==================================
	private final LogPrinter printer;


	// ==================================
	// constructor
	// ==================================
	ChunkingPrinter(LogPrinter printer)
	{
		this.printer = printer;
	}


	// ==================================
	// public methods
	// ==================================
	@Override
	public void flush()
	{
		this.printer.flush();
	}


	@Override
	public int verbose(String tag, String msg)
	{
		// The anonymous Emitter binds this level's method of the wrapped printer; the other level
		// methods differ only in which method they call.
		return this.sendChunked(tag, msg, new Emitter() {
			@Override
			public int emit(String tag, String msg)
			{
				return ChunkingPrinter.this.printer.verbose(tag, msg);
			}
		});
	}


	@Override
	public int warn(String tag, String msg)
	{
		return this.sendChunked(tag, msg, new Emitter() {
			@Override
			public int emit(String tag, String msg)
			{
				return ChunkingPrinter.this.printer.warn(tag, msg);
			}
		});
	}


	@Override
	public int debug(String tag, String msg)
	{
		return this.sendChunked(tag, msg, new Emitter() {
			@Override
			public int emit(String tag, String msg)
			{
				return ChunkingPrinter.this.printer.debug(tag, msg);
			}
		});
	}


	@Override
	public int info(String tag, String msg)
	{
		return this.sendChunked(tag, msg, new Emitter() {
			@Override
			public int emit(String tag, String msg)
			{
				return ChunkingPrinter.this.printer.info(tag, msg);
			}
		});
	}


	@Override
	public int error(String tag, String msg)
	{
		return this.sendChunked(tag, msg, new Emitter() {
			@Override
			public int emit(String tag, String msg)
			{
				return ChunkingPrinter.this.printer.error(tag, msg);
			}
		});
	}


	// ==================================
	// private methods
	// ==================================
	private List<String> split(String msg)
	{
		List<String> results = new ArrayList<>();
		// Cuts at fixed 512-character offsets and the last piece takes the remainder, so 1300
		// characters give pieces of 512, 512 and 276.
		for (int i = 0; i < msg.length(); i += 512) {
			if (i + 512 < msg.length()) {
				results.add(msg.substring(i, i + 512));
			} else {
				results.add(msg.substring(i));
			}
		}
		return results;
	}


	private int sendChunked(String tag, String msg, Emitter emitter)
	{
		// Null and empty messages are dropped without touching the wrapped printer and report 0.
		if (TextUtils.isEmpty(msg)) {
			return 0;
		}

		// Short messages return the wrapped printer's own result unchanged.
		if (msg.length() <= 512) {
			return emitter.emit(tag, msg);
		}

		int count = 0;
		for (String s : this.split(msg)) {
			count += emitter.emit(tag,  s);
		}
		// Long messages collapse the summed results to 1 if any piece was accepted, else 0.
		return (count > 0) ? 1 : 0;
	}


	// ================================================================================================================
	// INNER CLASS
	// ================================================================================================================
	interface Emitter
	{
		int emit(String tag, String msg);
	}
}
