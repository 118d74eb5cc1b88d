/*
 * Builds an HTML document whose only content is one image. The constructor lays out a flat
 * sequence of element specs: html start, body start, img content, body end, html end. It then
 * hands them to create, which replaces the document's content with that structure. The url string
 * goes into the image's SRC attribute unchanged.
 */
package com.lanravo.familytree.gui;

import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

/** class ImageDocument
 * this class creates a container HTML document with a single image element
 */
public class ImageDocument
	extends javax.swing.text.html.HTMLDocument
{
    public ImageDocument(String url) {
	    // One attribute set is reused for all five specs. Each spec receives a copyAttributes
	    // snapshot, so clearing the set afterwards leaves earlier specs intact.
	    javax.swing.text.SimpleAttributeSet attrib =
		    new javax.swing.text.SimpleAttributeSet();
	    // The array order is the element order, and the end tags must close in the reverse of
	    // their start order.
	    DefaultStyledDocument.ElementSpec elems[] =
		    new DefaultStyledDocument.ElementSpec[5];

	    /* open the HTML tag */
	    attrib.addAttribute(StyleConstants.NameAttribute,
	                        HTML.Tag.HTML);
	    elems[0] = new javax.swing.text.DefaultStyledDocument.ElementSpec(
	                   attrib.copyAttributes(),
	                   javax.swing.text.DefaultStyledDocument.ElementSpec.StartTagType);

	    /* open the body tag */
	    attrib.removeAttributes(attrib);
	    attrib.addAttribute(StyleConstants.NameAttribute,
	                        HTML.Tag.BODY);
	    elems[1] = new javax.swing.text.DefaultStyledDocument.ElementSpec(
	                   attrib.copyAttributes(),
	                   javax.swing.text.DefaultStyledDocument.ElementSpec.StartTagType);

	    /* source the image and create the tag */
	    attrib.removeAttributes(attrib);
	    attrib.addAttribute(StyleConstants.NameAttribute,
	                        HTML.Tag.IMG);
	    // The url is not checked or altered here.
	    attrib.addAttribute(HTML.Attribute.SRC, url);
	    // The image is a leaf, so it is given as content rather than as a start/end pair.
	    elems[2] = new javax.swing.text.DefaultStyledDocument.ElementSpec(
	                   attrib.copyAttributes(),
	                   javax.swing.text.DefaultStyledDocument.ElementSpec.ContentType);

	    /* close the body tag */
	    attrib.removeAttributes(attrib);
	    attrib.addAttribute(StyleConstants.NameAttribute,
	                        HTML.Tag.BODY);
	    elems[3] = new javax.swing.text.DefaultStyledDocument.ElementSpec(
	                   attrib.copyAttributes(),
	                   javax.swing.text.DefaultStyledDocument.ElementSpec.EndTagType);

		/* close the HTML tag */
	    attrib.removeAttributes(attrib);
	    attrib.addAttribute(StyleConstants.NameAttribute,
	                        HTML.Tag.HTML);
	    elems[4] = new javax.swing.text.DefaultStyledDocument.ElementSpec(
	                   attrib.copyAttributes(),
	                   javax.swing.text.DefaultStyledDocument.ElementSpec.EndTagType);
	    // Clears the shared set after the last copy, leaving none of its attributes held.
	    attrib.removeAttributes(attrib);

	    // create runs once, from the constructor, on an empty document.
	    super.create(elems);
    }
}
