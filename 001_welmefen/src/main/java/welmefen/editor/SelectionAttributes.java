/*
 * Records which boxes of an expression tree are highlighted and sorts them into per-type lists,
 * with a flag for each type, for other code to query. scan walks the whole tree depth-first, takes
 * the first highlighted box as top, and passes every highlighted box to determineTypes. setBox
 * instead treats one given box as the selection and also looks up its nearest MAction ancestor.
 * Both clear the lists through reset before filling them, so the getters and hasTableAncestor
 * reflect only the latest call.
 */
package welmefen.editor;

import java.util.Enumeration;
import java.util.Vector;

import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MS;
import welmefen.schema.MStyle;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;

public class SelectionAttributes implements Cloneable {
	/**
	 * Each list holds boxes of one kind in the order they were found; a single box can sit in
	 * several lists, for example an MUnderover lands in both the under and over lists.
	 */
	private Vector textElements = new Vector();
	private Vector opElements = new Vector();
	private Vector rowElements = new Vector();
	private Vector fracElements = new Vector();
	private Vector underElements = new Vector();
	private Vector overElements = new Vector();
	private Vector matrixElements = new Vector();
	private Vector mtrElements = new Vector();
	private Vector actionElements = new Vector();
	

	public boolean hasSelection = false;
	public boolean hasRow = false;
	public boolean hasOp = false;
	public boolean hasText = false;
	public boolean hasFrac = false;
	public boolean hasUnder = false;
	public boolean hasOver = false;
	public boolean hasMatrix = false;
	public boolean hasMTr = false;
	public boolean hasAction = false;
	private boolean isAlone;
	/**
	 * True while no other highlighted box shares the parent of top; see recursive_scan.
	 */
	private boolean singleTop;
	private boolean selectedWhole;
	public Box top;
	/**
	 * Nearest MAction ancestor of the box given to setBox, or null; reset clears it.
	 */
	public Box actionContainer = null;

	public SelectionAttributes() {
	}

	// scans the tree for highlighted boxes and records their types
	public void scan(Box box) {
		// Flags and lists are cleared first so nothing from an earlier selection survives into
		// this one.
		hasSelection = false;
		hasRow = false;
		hasOp = false;
		hasText = false;
		hasFrac = false;
		hasUnder = false;
		hasOver = false;
		hasMatrix = false;
		hasMTr = false;
		hasAction = false;
		selectedWhole = false;
		reset ();
		top = null;
		isAlone = true;
		recursive_scan(box);
		if (isAlone) {
			// A top of exactly class Box, not a subclass, is a plain wrapper: with one child, that
			// child becomes top and the whole content counts as selected; with zero or several
			// children there is no single top.
			if (top != null &&
				   (top.getClass().getName().equals("welmefen.schema.Box"))) {		
				if (top.getNumChildren()==1) {
					selectedWhole = true;
					top =  (Box) top.getChild(0);  // unwrap it.					
				} else {
					top = null;
				}
			}
		} else  {			
			top =  null;
		}	
	}
	
	public void setBox(Box box) {
		hasSelection = false;
		hasRow = false;
		hasOp = false;
		hasText = false;
		hasFrac = false;
		hasUnder = false;
		hasOver = false;
		hasMatrix = false;
		hasMTr = false;
		hasAction = false;

		reset ();
		top = box;
		determineTypes(top);
		findActionContainer(top);
	}

	/**
	 * Preorder walk: a highlighted box is recorded before its children, and the children of
	 * highlighted boxes are still visited, so highlighted descendants are recorded too. Example:
	 * highlighted siblings a and b under p give top = a and singleTop false, while a highlighted
	 * child of a alone leaves singleTop true.
	 */
	private void recursive_scan(Box box) {
		if (box.isReverseVideo()) {
			// it means we have a selection
			hasSelection = true;
			if (top == null) {
				top= box;
				singleTop = true;
			} else {
				// Test to see if this box is a
				//  sibling of the top box.
				if (box.getParent() == top.getParent())  { 
					// we are no longer in singleTop
					singleTop = false ;
				}
			}

			determineTypes(box);

		}
		for(int i = 0; i < box.children.size(); i++){
			recursive_scan((Box) box.getChild(i));
		}
	}

	/**
	 * The tests are independent ifs rather than else-if, so a box that matches several is recorded
	 * under each; MUnderover is matched by exact class name.
	 */
	public void determineTypes(Box box) {
		if (box instanceof MStyle) {
			hasRow = true;
			rowElements.addElement(box);
		}
		if (box instanceof MI || box instanceof MN || box instanceof MS) {
			textElements.addElement(box);
			hasText = true;
		}
		if (box instanceof MUnder ||
			box.getClass().getName().equals("welmefen.schema.MUnderover") ) {
			hasUnder = true;
			underElements.addElement(box);
		}
		if (box instanceof MOver ||
			box.getClass().getName().equals("welmefen.schema.MUnderover")) {
			hasOver = true;
			overElements.addElement(box);
		}
		if (box instanceof MO) {
			hasOp = true;
			opElements.addElement(box);
		}
		if (box instanceof MFrac) {
			hasFrac = true;
			fracElements.addElement(box);
		}
		if (box instanceof MTable) {
			hasMatrix = true;
			matrixElements.addElement(box);
		}
		if (box instanceof MTr || (box instanceof MTd)) {
			hasMTr = true;
			mtrElements.addElement(box);
		}

		if (box instanceof MAction) {
			hasAction = true;
			actionElements.addElement(box);
		}

	}

	public String toString() {
		return new StringBuffer().append(" hasSelection =").append(hasSelection).append(" hasRow=").
		    append(hasRow).append(" hasOp=").append(hasOp).append(" hasText=").append(hasText).
			append(" hasFrac=").append(hasFrac).append(" hasUnder=").append(hasUnder).
			append(" hasOver=").append(hasOver).append(" hasMatrix=").append(hasMatrix).
			append(" hasAction=").append(hasAction).append(" top=").append(top).append("\n").toString();
	}
	public Enumeration getText() {
		return textElements.elements();
	}

	public Enumeration getOp() {
		return opElements.elements();
	}

	/**
	 * Text boxes come first, then operators; getNumTokens counts the same two lists.
	 */
	public Enumeration[] getTokens() {
		return new Enumeration[] {
			textElements.elements(),
				opElements.elements()

		};
	}

	public Enumeration getRow() {
		return rowElements.elements();
	}

	public Enumeration getFrac() {
		return fracElements.elements();
	}

	public Enumeration getUnder() {
		return underElements.elements();
	}

	public Enumeration getOver() {
		return overElements.elements();
	}

	public Enumeration getMatrix() {
		return matrixElements.elements();
	}

	public Enumeration getMTr() {
		return mtrElements.elements();
	}

	public Enumeration getAction() {
		return actionElements.elements();
	}

	public void addRow(Box box) {
		rowElements.addElement(box);
	}

	public void reset() {
		textElements.removeAllElements();
		opElements.removeAllElements();
		rowElements.removeAllElements();
		fracElements.removeAllElements();
		underElements.removeAllElements();
		overElements.removeAllElements();
		matrixElements.removeAllElements();
		mtrElements.removeAllElements();
		actionElements.removeAllElements();
		actionContainer = null;
	}

	/**
	 * Climbs from box itself to the nearest MTable ancestor and returns true only if that exact
	 * table was recorded in the matrix list; a null box, or no table above it, gives false.
	 */
	public boolean hasTableAncestor(Box box) {
		while ((!( box instanceof MTable ) ) && (box != null)) {
			box = box.getParent();
		}
		if (box == null)
			return false;
		//now test to see if this is one of the selected tables
		Enumeration e = getMatrix();
		while (e.hasMoreElements()) {
			if (box == (Box)e.nextElement())
				return true;
		}
		return false;
	}

	/**
	 * Starts at the parent, so box is never its own container; the climb goes on to the root, but
	 * only the first MAction met, the nearest one, is kept. If none is found, actionContainer
	 * keeps the null that reset gave it in setBox.
	 */
	public void findActionContainer(Box box) {
		/* The nearest MAction ancestor becomes the action container. */
		boolean foundMAction = false;
		while(box.getParent() != null) {
			box = box.getParent();
			if (box instanceof MAction) {
				if (!foundMAction)
					actionContainer = box;
				foundMAction = true;
			}
		}
	}

	public int getNumTokens() {
		return textElements.size() + opElements.size();
	}

	public boolean hasSingleTop() {
		return singleTop;
	}

	public boolean isWholeSelected() {
		return selectedWhole;	
	}
	/**
	 * Object.clone copies fields shallowly, so the copy shares the same Vectors, and reset or scan
	 * on either object changes the lists both see. The catch falls back to returning this object
	 * itself.
	 */
	public SelectionAttributes getCopy() {
		SelectionAttributes s=null;
		try {
			s=(SelectionAttributes) (this.clone());
		} catch(CloneNotSupportedException e) {
			s=this;
		}
		return s;
	}
}
