package welmefen.parser.html;

import java.io.StringReader;
import java.io.Writer;

public class CHTMLDocumentNode extends CHTMLNode
implements ParserConstants
{
	public CHTMLDocumentNode()
	{
		;
	}

	public CHTMLDocumentNode( int version, String input )
	{
		Read( version, input );
	}

	public CHTMLDocumentNode( int version, java.io.Reader input )
	{
		Read( version, input );
	}

	public CHTMLDocumentNode( int version, java.io.File input )
	{
		Read( version, input );
	}

	public RStatus Read( int version, String input )
	{
		StringReader mem_in = new StringReader( input );
		return Read( version, mem_in );
	}

	public RStatus Read( int version, java.io.Reader input )
	{
		RStatus status = RStatus.Failure;

		try
		{
			// Create a stack for the contents matching the initial root "unused" markup.
			String[] rootcontext = new String[] { "" };	// No valid end context (any end tag is unexpected).

			// Read the file contents until there are no more end tags...
			// that might correspond to the root context (which has no
			// valid end tag as specified by the initial context stack
			// created above.
			ReadContent( version, input, rootcontext );

			// If there are any contents left on the stack at this point
			// then either we are missing end tags or we have an
			// unexpected end tag.  In either case, the method that
			// returned the contents based on the root context should
			// have thrown an exception and never returned.
			if ( rootcontext[0].length() > 0 )
			{
				throw new E_HTMLUnexpectedEndTag( rootcontext[0] );
			}

			status = RStatus.Ok;
		}
		catch ( E_HTMLUnexpectedEndTag x )
		{
			status = RStatus.Failure;
		}
		catch ( Exception x )
		{
			;
		}

		return status;
	}

	public RStatus Read( int version, java.io.File file )
	{
		RStatus status = RStatus.Ok;
		java.io.FileReader fr = null;

		try
		{
			fr = new java.io.FileReader( file );
			java.io.BufferedReader br = new java.io.BufferedReader( fr );
			status = Read( version, br );

			try
			{
				br.close();
			}
			catch ( java.io.IOException iox )
			{
				;
			}
		}
		catch ( java.io.FileNotFoundException fnf )
		{
			status = RStatus.Failure;
		}

		return status;
	}

	public void Write(Writer writer) throws java.io.IOException
	{
		super.Write(writer);
	}

	public CHTMLNode DoForAll( CVisitor v, String context )
	{
		return super.DoForAll( v, context );
	}

	public RStatus Write( java.io.File file )
	{
		RStatus status = RStatus.Ok;
		java.io.FileWriter fw = null;

		try
		{
			fw = new java.io.FileWriter( file );

			try
			{
				Write(fw);
			}
			catch ( java.io.IOException iox )
			{
				status = RStatus.Failure;
			}
			finally
			{
				fw.close();
			}
		}
		catch ( java.io.FileNotFoundException fnf )
		{
			status = RStatus.Failure;
		}
		catch (java.io.IOException ioe)
		{
			status = RStatus.Failure;
		}

		return status;
	}

	private CHTMLNode CopyNode()  //***** Should not use this function
	{
		return new CHTMLDocumentNode();
	}
}
