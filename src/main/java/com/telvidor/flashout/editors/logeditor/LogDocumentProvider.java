/*
 * Document provider for the log page that attaches the log partitioner to each document it
 * creates, so each message kind becomes its own partition.
 */
package com.telvidor.flashout.editors.logeditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.ui.editors.text.FileDocumentProvider;

public class LogDocumentProvider extends FileDocumentProvider {

	protected IDocument createDocument(Object element) throws CoreException {
		IDocument document = super.createDocument(element);
		// A null document is passed on unchanged and gets no partitioner.
		if (document != null) {
			IDocumentPartitioner partitioner = new FastPartitioner(new LogPartitionScanner(), LogPartitionScanner.TYPES);
			// connect lets the partitioner read the document and follow its later changes.
			partitioner.connect(document);
			document.setDocumentPartitioner(partitioner);
		}
		return document;
	}
}
