/*
 * A text field for entering a serial number through a mask, with all typed letters forced to upper
 * case. The constructor installs a SerialNumberFormatter, and that formatter's mask sets which
 * characters each position accepts. Its wrapped document filter upper-cases text before the mask's
 * own checks run. getSerialNumber commits and returns the value only when the current edit fits
 * the mask, and returns null otherwise. The size overrides keep the field from being laid out
 * narrower than its preferred width.
 */
package com.jp.protection.gui;

import dev.gui.JFormattedTextFieldEx;

import java.awt.Dimension;
import java.awt.Font;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.MaskFormatter;

/**
 * This class is GUI component to edit serial number.
 *
 */
public class SerialNumberTextField extends JFormattedTextFieldEx
{
    /**
     * Basic constructor.
     */
    public SerialNumberTextField()
    {
        // The formatter is created before the superclass constructor runs; if it throws
        // ParseException, createSerialNumberFormatter prints the trace and passes null on.
        super(createSerialNumberFormatter());
        setFont(new Font(strings[1], Font.PLAIN, 12));
        // PERSIST leaves text that does not fit the mask in place when focus is lost, instead of
        // reverting it, so getSerialNumber can still judge it later.
        setFocusLostBehavior(JFormattedTextField.PERSIST);
        // The visible width in columns equals the length of the first entry of strings.
        setColumns(strings[0].length());
    }

    /**
     * @return serial number or null if serial number is not valid.
     */
    public String getSerialNumber()
    {
        String serial_number = null;
        // Checking isEditValid first means an incomplete entry yields null instead of reaching
        // commitEdit and throwing.
        if(isEditValid())
            try
            {
                commitEdit();
                // The cast expects the committed value to be a String; any exception here is
                // swallowed and null is returned.
                serial_number = (String)getValue();
            }
            catch(Exception e) {/*Should never be*/}
        return serial_number;
    }

    /**
     * @param serial_number - string of the serial number
     */
    public void setSerialNumber(String serial_number)
    {
        setValue(serial_number);
    }

    /**
     * @return the preferred size widened by 2 pixels.
     */
    @Override
    public Dimension getPreferredSize()
    {
        Dimension d = super.getPreferredSize();
        // The two extra pixels are added to whatever width the superclass computes.
        d.width += 2;
        return d;
    }

    /**
     * A minimum size is the same as the preferred size.
     * @return the preferred size
     */
    @Override
    public Dimension getMinimumSize()
    {
        // Tying the minimum to the preferred size stops layout managers from shrinking the field
        // below its full width.
        return getPreferredSize();
    }

    /**
     * @return the SerialNumberFormatter instance to use.
     */
    protected static SerialNumberFormatter createSerialNumberFormatter()
    {
        SerialNumberFormatter formatter = null;
        try
        {
            formatter = new SerialNumberFormatter();
        }
        catch(ParseException e)
        {
            e.printStackTrace();
        }
        return formatter;
    }

    static class SerialNumberFormatter extends MaskFormatter
    {
        public SerialNumberFormatter() throws ParseException
        {
            super(obtainMask());
        }

        protected static String obtainMask()
        {
            // Each '#' (digit only) becomes 'A' (letter or digit), so a mask such as "##-##" turns
            // into "AA-AA"; all other mask characters are kept as they are.
            StringBuffer sb = new StringBuffer(mask);
            for(int i = 0; i < sb.length(); i++)
                if(sb.charAt(i) == '#')
                    sb.setCharAt(i, 'A');
            return sb.toString();
        }

        protected DocumentFilter getDocumentFilter()
        {
            // The replacement wraps the filter that MaskFormatter installs, so the mask's checks
            // still apply; it only changes the case of the text.
            final DocumentFilter documentFilter = super.getDocumentFilter();
            return
                new DocumentFilter()
                {
                    public void insertString(FilterBypass fb, int offset, String string, AttributeSet attrSet) throws BadLocationException
                    {
                        // Text is upper-cased before it is passed on, so typed or pasted
                        // lower-case letters are stored in upper case; null is passed through
                        // unchanged.
                        documentFilter.insertString(fb, offset, string != null? string.toUpperCase() : string, attrSet);
                    }

                    public void remove(FilterBypass fb, int offset, int length) throws BadLocationException
                    {
                        // Removals need no case handling and are passed straight to the wrapped
                        // filter.
                        documentFilter.remove(fb, offset, length);
                    }

                    public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attrs) throws BadLocationException
                    {
                        documentFilter.replace(fb, offset, length, string != null? string.toUpperCase() : string, attrs);
                    }
                };
        }

        /**
         * Unscrambles a string constant by XOR with a five-value key cycled by position.
         */
        private static String decodeMask(String s)
        {
            char[] chars = s.toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int key;
                switch(i % 5)
                {
                    case 0: key = 16; break;
                    case 1: key = 6; break;
                    case 2: key = 59; break;
                    case 3: key = 110; break;
                    default: key = 40; break;
                }
                chars[i] ^= key;
            }
            return new String(chars).intern();
        }

        /**
         * decodeMask runs during static initialization, so obtainMask can use mask when the
         * formatter is constructed.
         */
        private static final String mask = decodeMask("");
    }

    /**
     * Unscrambles a string constant by XOR with a five-value key cycled by position.
     */
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
                case 0: key = 65; break;
                case 1: key = 97; break;
                case 2: key = 114; break;
                case 3: key = 41; break;
                default: key = 45; break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

    /**
     * Entry 0 sets the column count and entry 1 names the font, as used in the constructor.
     */
    private static final String[] strings = {
            decode(""),
            decode("")
    };
}
