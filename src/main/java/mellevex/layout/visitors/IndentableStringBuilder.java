package mellevex.layout.visitors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**
 * An indentable wrapper for the StringBuilder class that allows
 * indentation and unindentation of lines that are appended.
 */
public class IndentableStringBuilder
{
	// The wrapped StringBuilder
	private StringBuilder stringBuilder = new StringBuilder();

	// The current indentation level. Zero means "no indentation"
	private int indentLevel = 0;

	// The string to use to indent an entire line.
	private String indentString = "    ";
	
	// Constructor
	public IndentableStringBuilder() {}
	
	// Constructor allows the definition of the indent string used
	public IndentableStringBuilder( String indentString ) {
		// Used once per indent level, so a two-space string at level 3 yields six spaces.
		this.indentString = indentString;
	}
	
	/**
	 * NOT PUBLIC
	 * Position de l'indentation au début de la ligne
	 */
	private void doIndent(){
		// Called only by appendLine; append adds text without any indentation.
		for ( int i = 0; i < indentLevel; i++ ) {
			stringBuilder.append( indentString );
		}
	}
	

	/**
	 * Positionne l'indentation à la ligne suivante.
	 * Appel de la fonction <b>Unindent()</b> pour revenir à la position antérieure
	 */
	public void indent() {
		this.indentLevel++;
	}

	/* Revient à l'indentation de la ligne précédente */
	public void unindent() {
		// Not bounded: unindenting below zero makes doIndent emit nothing until levels balance
		// again.
		this.indentLevel--;
	}

	/* Ajoute une ligne de texte */
	public void appendLine( String line ) {
		doIndent();
		stringBuilder.append( line );
		// Always a newline, whatever the platform separator.
		stringBuilder.append( "\n" );
	}
	
	/* Ajout d'un texte (sans forcement terminer la ligne ou positionner l'indentation) */
	public void append( String str ) {
		stringBuilder.append( str );
	}
	
	/* Ajout d'un texte ligne par ligne, chaque ligne étant indentée */
	public void appendText( String text ) {
		try
		{
			// readLine splits on \n, \r or \r\n and drops the terminators, so each line is
			// re-ended with \n; empty text appends nothing and null text throws.
			BufferedReader reader = new BufferedReader( new StringReader( text ) );
			String line;
			while ( ( line = reader.readLine() ) != null )
			{
				appendLine( line );
			}
		} catch ( IOException e )
		{
			// A StringReader does not raise IOException in practice, so this branch is not
			// expected to run.
			e.printStackTrace();
		}
	}

	/* Retourne le texte */
	@Override
	public String toString() {
		return stringBuilder.toString();
	}
}
