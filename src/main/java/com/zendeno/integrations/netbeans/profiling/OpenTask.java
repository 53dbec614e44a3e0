/*
 * Background runnable that starts the lookup through SourceOpener.openInUserTask. Any exception is
 * printed and reported as Boolean.FALSE on the queue, so a waiting caller still receives a result.
 */
package com.zendeno.integrations.netbeans.profiling;

import java.util.concurrent.BlockingQueue;

final class OpenTask implements Runnable {
	final String qualifiedName;
	final String memberName;
	final String signature;
	final BlockingQueue resultQueue;

	OpenTask(String qualifiedName, String memberName, String signature,
			BlockingQueue resultQueue) {
		this.qualifiedName = qualifiedName;
		this.memberName = memberName;
		this.signature = signature;
		this.resultQueue = resultQueue;
	}

	public void run() {
		try {
			SourceOpener.openInUserTask(qualifiedName, memberName, signature,
					resultQueue);
		} catch (Exception e) {
			e.printStackTrace();
			resultQueue.offer(Boolean.FALSE);
		}
	}
}
