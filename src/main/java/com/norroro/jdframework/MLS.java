/*
 * Holds a text in two languages, parsed from a string that marks each language with [PT-PT] or
 * [EN-GB] tags. A field stays empty unless both its opening and closing tags are present.
 */
package com.norroro.jdframework;

public class MLS
{
    public MLS()
    {
        reset();
    }
    
    public MLS(String IsoSeparatedString)
    {
        reset();
        
        if (IsoSeparatedString==null || IsoSeparatedString.equals("")) return;
        
        // Offset 7 is the length of the opening tag, so "[EN-GB]Hi[/EN-GB]" gives en = "Hi".
        if (IsoSeparatedString.contains("[EN-GB]") && IsoSeparatedString.contains("[/EN-GB]"))
            this.en = IsoSeparatedString.substring(IsoSeparatedString.indexOf("[EN-GB]") + 7, IsoSeparatedString.indexOf("[/EN-GB]"));
        
        if (IsoSeparatedString.contains("[PT-PT]") && IsoSeparatedString.contains("[/PT-PT]"))
            this.pt = IsoSeparatedString.substring(IsoSeparatedString.indexOf("[PT-PT]") + 7, IsoSeparatedString.indexOf("[/PT-PT]"));
    }
    
    public void reset()
    {
    	this.pt = "";
    	this.en = "";
    }
    
    public String pt;
    
    public String en;
}
