package com.lorvoria.editlive.java2.editor.image;

import com.lorvoria.editlive.common.EditorCommandHandler;
import com.lorvoria.editlive.java2.editor.HtmlFragmentWriter;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;

/**
 * Inserts an image at the caret by rebuilding the enclosing paragraph's HTML and replacing it with
 * setOuterHTML. All the work happens in this constructor.
 */
public class ImageInserter {
		
	
	/* the jtextpane being used */
	private JTextPane editorPane; 
	
	/* the htmldocument being used */
	private HTMLDocument document;
	
	/* a local reference to the commandhandler */
	private EditorCommandHandler commandHandler;
	
	/**
	 * location must be non-null. "local" opens a file chooser and "server" opens the server image
	 * dialog. Any other value only restores the caret at the end.
	 */
	public ImageInserter(JTextPane pane, HTMLDocument doc, String location, EditorCommandHandler comHand){
	
		this.editorPane = pane;
		this.document = doc;
		this.commandHandler = comHand;
		
		/* the current caretposition*/
		int crtPos = editorPane.getCaretPosition();
		
		/* the selection mark and dot*/
		int mark = editorPane.getCaret().getMark();	
		// Taken before any change, so the original selection can be restored at the end when
		// nothing is inserted.
		int dot = editorPane.getCaret().getDot();
		
		/* the documentlistener */
		DocumentListener listener = ((DocumentListener[]) doc.getListeners(documentListenerClass != null ? documentListenerClass : (documentListenerClass = classForName("javax.swing.event.DocumentListener"))))[0];
		
		
		/* the url of the selected file */
		String urlString = new String();
			
		/* insert image from local file */
		if (location.equals("local")){
			// launch filechooser
			FileChooser fc = new FileChooser(pane);
			// get file location
			String loc = new String();
			// An empty string means no file was chosen, and nothing is inserted.
			loc = fc.selectFile();
			// if a file was selected
			if (!loc.equals("")){
				// delete current selection
				editorPane.replaceSelection("");
								
				// Read again after replaceSelection, because removing the selection moves the
				// caret. mark and dot collapse onto it so the final restore does not reselect a
				// range that no longer exists.
				crtPos = editorPane.getCaretPosition();
				mark = crtPos;
				dot = crtPos;
				
				//create a file object
				File f = new File(loc);	
				// The paragraph is written twice: from its start up to the caret, then from the
				// caret (past an image already there) to its end. The first part keeps its opening
				// tag and drops the closing one. The second part drops both. The image tag goes
				// between them and the closing tag is appended, so "<p>ab|cd</p>" becomes
				// "<p>ab<IMG src=...>cd</p>". The image takes one character in the model, so the
				// caret goes to crtPos + 1. The listener is removed while setOuterHTML runs, so
				// the rewrite does not reach it.
				try{
					// get the url of the file
					URL url = f.toURL();
					// convert the url to external form
					urlString = url.toExternalForm();
					
					// init the html to be inserted
					String html = new String("<IMG src=\"" + urlString);
					
					// close tag for image html
					html += "\">";
					
					//remove the documentlistener
					this.document.removeDocumentListener(listener);
					
					// the element the caret is in (p -p-implied span..)
					Element paraElement = this.document.getParagraphElement(crtPos);
					// get the parent if it is an implied paragraph
					if (paraElement.getName().equalsIgnoreCase("p-implied")) {
						// An implied paragraph is written without a tag of its own, so its parent
						// is rewritten instead and tagName can be found in the written HTML.
						paraElement = paraElement.getParentElement();
					}
					// the name of the paraelement
					String tagName = paraElement.getName();
		
					// create a writer for the text before the caret in the element
					StringWriter writer = new StringWriter();
					// define a fragment writer
					HtmlFragmentWriter fwriter = new HtmlFragmentWriter(
						// fill it with the text before the caret on editor
						writer, this.document, paraElement.getStartOffset(), crtPos - paraElement.getStartOffset());
					
					//write
					fwriter.write();
						
					// get the text before the caret
					String FirstSection = HtmlFragmentWriter.stripEnclosingTags(writer.toString(), HtmlFragmentWriter.getParentNames(paraElement));
					
					// remove everything that has to do with the next paragraph
					// cut off the part that includes stuff after the first open tag for the paragraph
					FirstSection = FirstSection.substring(FirstSection.indexOf("<"+tagName), FirstSection.indexOf("</"+tagName));							
					// add the image to the first section
					FirstSection += html;
					
					// get the contents of the next paragraph
					// create a writer
					writer = new StringWriter();
					
					// start of the text behind the caret
					int startOffset = crtPos;	
					// skip an image at the caret
					if(this.document.getCharacterElement(crtPos).getName().equalsIgnoreCase("img"))
						startOffset++;
					
					// write the rest of the paragraph behind the caret
					fwriter = new HtmlFragmentWriter(writer, this.document, startOffset, paraElement.getEndOffset()-startOffset);
					// do the writing
					fwriter.write();
					
					// get the content
					String SecondSection = HtmlFragmentWriter.stripEnclosingTags(writer.toString(), HtmlFragmentWriter.getParentNames(paraElement));
															
					// remove the openeing <p> tag and everything that follows the </p> tag
					SecondSection = SecondSection.substring(SecondSection.indexOf(">", SecondSection.indexOf("<"+tagName))+1, SecondSection.indexOf("</"+tagName));	
					
					// build the complete string of the pergraph
					html = FirstSection + SecondSection;
					// build the closing tag
					html += "</"+tagName+">";
					
					// the offset where the caret is going to be put
					int newCrtPos = crtPos + 1;
								
					// set the outer html to place the image into the editor
					this.document.setOuterHTML(paraElement, html);
					
					// set the caret to newCrtPos
					editorPane.setCaretPosition(newCrtPos);
					// keep the caret behind the image when the selection is restored
					mark = newCrtPos;
					dot = newCrtPos;

					// add the documentlistener again
					this.document.addDocumentListener(listener);
					
					// add name of file commandhandler's tempfile list
					commandHandler.getPendingChanges().add(urlString);
				
				} catch (Exception e){
					// keep the documentlistener attached exactly once
					this.document.removeDocumentListener(listener);
					this.document.addDocumentListener(listener);
					System.err.println("Exception while trying to inset an image.");
					e.printStackTrace();
				}
			}
		}
		
		/* insert image from server*/
		if (location.equals("server")){
			// Left empty when the document has no base URL.
			String baseURL = new String();
			
			if (this.document.getBase()!=null)
				baseURL = this.document.getBase().toExternalForm();
	
			com.lorvoria.editlive.java2.editor.image.InsertServerImageDialog fc = new com.lorvoria.editlive.java2.editor.image.InsertServerImageDialog(
				JOptionPane.getFrameForComponent(pane),
				commandHandler,
				baseURL
			);
			// get the html code from the dialog
			String html = fc.getImageHtml();
			// if something was selected
			if (!html.equals("")){
				// delete current selection
				editorPane.replaceSelection("");
																				
				// get the dot and the mark and set them
				crtPos = editorPane.getCaretPosition();
				mark = crtPos;
				dot = crtPos;
								
				// Same paragraph rewrite as the local branch, except that the tail is always
				// written from crtPos and the dialog's HTML is inserted as given. Only file URLs
				// go to the pending changes: the value between the first two quotes is taken, so
				// '<img src="file:/a.png">' adds "file:/a.png".
				try{
					// remove the documentlistener
					this.document.removeDocumentListener(listener);
					
					// the element the caret is in (p -p-implied span..)
					Element paraElement = this.document.getParagraphElement(crtPos);
					// get the parent if it is an implied paragraph
					if (paraElement.getName().equalsIgnoreCase("p-implied")) {
						paraElement = paraElement.getParentElement();
					}
					// the name of the paraelement
					String tagName = paraElement.getName();
		
					// create a writer for the text before the caret in the element
					StringWriter writer = new StringWriter();
					// define a fragment writer
					HtmlFragmentWriter fwriter = new HtmlFragmentWriter(
						// fill it with the text before the caret on editor
						writer, this.document, paraElement.getStartOffset(), crtPos - paraElement.getStartOffset());
					
					//write
					fwriter.write();
						
					// get the text before the caret
					String FirstSection = HtmlFragmentWriter.stripEnclosingTags(writer.toString(), HtmlFragmentWriter.getParentNames(paraElement));
					
					// remove everything that has to do with the next paragraph
					// cut off the part that includes stuff after the first open tag for the paragraph
					FirstSection = FirstSection.substring(FirstSection.indexOf("<"+tagName), FirstSection.indexOf("</"+tagName));							
					// add the image to the first section
					FirstSection += html;
					
					// get the contents of the next paragraph
					// create a writer
					writer = new StringWriter();
					
					int startOffset = crtPos + 1;	
					
					// write the rest of the paragraph behind the caret
					fwriter = new HtmlFragmentWriter(writer, this.document, crtPos, paraElement.getEndOffset()-crtPos);
					// do the writing
					fwriter.write();
					
					// get the content
					String SecondSection = HtmlFragmentWriter.stripEnclosingTags(writer.toString(), HtmlFragmentWriter.getParentNames(paraElement));
															
					// remove the openeing <p> tag and everything that follows the </p> tag
					SecondSection = SecondSection.substring(SecondSection.indexOf(">", SecondSection.indexOf("<"+tagName))+1, SecondSection.indexOf("</"+tagName));	
					
					// build the complete string of the pergraph
					String paragraphHtml = FirstSection + SecondSection;
					// build the closing tag
					paragraphHtml += "</"+tagName+">";
								
					// set the outer html to place the image into the editor
					this.document.setOuterHTML(paraElement, paragraphHtml);
					
					// set the caret behind the image
					editorPane.setCaretPosition(crtPos+1);
					// keep the caret behind the image when the selection is restored
					mark = crtPos + 1;
					dot = crtPos + 1;

					// add the documentlistener again
					this.document.addDocumentListener(listener);
					
					// add name of file commandhandler's tempfile list if it was
					// an image from a file on disk
					if (html.toLowerCase().startsWith("<img src=\"file")){
						// get the filename of the image fron the html
						String name = html.substring(html.indexOf('"')+1, html.indexOf('"', html.indexOf('"')+1));
						// add the filename to the pending changes list
						commandHandler.getPendingChanges().add(name);
					}				
				
				} catch (Exception e){
					// keep the documentlistener attached exactly once
					this.document.removeDocumentListener(listener);
					this.document.addDocumentListener(listener);
					System.err.println("Exception while trying to inset an image.");
					e.printStackTrace();
				}
			}
		}
		
		// set the caret to the previous position
		// and select the selection
		try{
			// setDot followed by moveDot rebuilds the selection with mark as anchor and dot as the
			// moving end. After an insertion, both hold the offset behind the inserted image.
			editorPane.getCaret().setDot(mark);
			editorPane.getCaret().moveDot(dot);
		}
		catch(Exception e){
			// If the stored offsets no longer fit the document, this falls back to a caret at the
			// end of the document by collapsing a full selection onto its end.
			editorPane.selectAll();
			editorPane.setSelectionStart(editorPane.getSelectionEnd());
		}		
	}
	
	
	/** cache for the class documentlistener
 	*/
		static Class documentListenerClass;
		/**
 		 * Looks up a class by name, rethrowing a missing class as NoClassDefFoundError.
	 	 * @param pName the class name to find
 		 * @return the class, if found
 		 */
			static Class classForName(String pName)
		{
			try
			{
				return Class.forName(pName) ;
			}
			catch(ClassNotFoundException e)
			{
				// Rethrown unchecked so the lookup can sit inline in the caching expression
				// without a try block.
				throw new NoClassDefFoundError(e.getMessage()) ;
			}
		}
	
}
