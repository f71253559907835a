package com.ralvatec.bluenote;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.util.Log;

import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Lays out ul, ol and li tags passed in by Html.fromHtml. Any other opening tag is only logged.
 */
public class MarkdownTagHandler implements Html.TagHandler
{
  private static final BulletSpan bulletSpan = new BulletSpan(10);

  /**
   * Open list tags, innermost on top. The stack size is the nesting depth that the margins are
   * computed from.
   */
  Stack<String>  tagStack = new Stack<String>();
  /**
   * One counter per open ol, holding the number for its next item.
   */
  Stack<Integer> orderedCounters = new Stack<Integer>();

  @Override
  public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader)
  {
    // MarkdownActivity hands ul and li over as xul and xli.
    tag = tag.replaceFirst("^x(ul|li)$", "$1");
    if (tag.equalsIgnoreCase("ul"))
    {
      if (opening)
        tagStack.push(tag);
      else
        tagStack.pop();
    }
    else if (tag.equalsIgnoreCase("ol"))
    {
      if (opening)
      {
        tagStack.push(tag);
        // Each ol starts its own counter at 1 and drops it on close, so nested lists number
        // independently.
        orderedCounters.push(1);
      }
      else
      {
        tagStack.pop();
        orderedCounters.pop();
      }
    }
    else if (tag.equalsIgnoreCase("li"))
    {

      // Replace the placeholder with bullet or numbered list item

      if (opening) // <li>
      {
        // Every item starts on a new line unless the output is empty or already ends in one.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
          output.append("\n");

        // The innermost open list decides between a number and a bullet.
        String parentList = tagStack.peek();

        // add numbered list item
        if (parentList.equalsIgnoreCase("ol"))
        {
          // The mark goes before the number text, so the span set on </li> also covers "1. ".
          appendSpan(output, new OrderedListMarker());
          output.append(orderedCounters.peek().toString() + ". ");
          // increase the starting number of this ordered list
          orderedCounters.push(orderedCounters.pop().intValue() + 1);

          // add bulleted list item
        }
        else if (parentList.equalsIgnoreCase("ul"))
        {
          // Zero-width mark at the item start. It is replaced by margin and bullet spans on </li>.
          appendSpan(output, new BulletListMarker());
        }
      }
      else // </li>
      {
        String parentList = tagStack.peek();

        // set the margin before the rectangle bullet
        if (parentList.equalsIgnoreCase("ul"))
        {
          if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
            output.append("\n");

          // Depth 1 gives a bullet gap of 10 and no leading margin. Depth 2 subtracts the bullet's
          // own margin and indents 20. Each further level subtracts 20 more and indents another
          // 20.
          int margin = 10;

          if (tagStack.size() > 1)
          {
            margin = margin - bulletSpan.getLeadingMargin(true);
            if (tagStack.size() > 2)
            {
              // make the nested bullets align with the outer ones
              margin = margin - (tagStack.size() - 2) * 20;
            }
          }

          // add the margin and bullet spans
          replaceLastSpan(output, BulletListMarker.class,
                  new LeadingMarginSpan.Standard((tagStack.size()-1) * 20),
                  new BulletSpan(margin));
        }
        else if (parentList.equalsIgnoreCase("ol"))
        {
          if (output.charAt(output.length() - 1) != '\n')
            output.append("\n");

          // set the margin before the numbering
          int margin = 0;

          if (tagStack.size() == 1)
          {
            margin = margin + (tagStack.size() - 1) * 20;
          }
          else
          {
            margin = margin + ((tagStack.size() - 1) * 20);
            if (tagStack.size() > 2)
            {
              // make the nested numbers align with the outer ones
              margin = margin - (tagStack.size() - 2) * 20;
            }
          }

          // add the margin and number span
          replaceLastSpan(output, OrderedListMarker.class, new LeadingMarginSpan.Standard(margin));
        }
      }
    }
    // Debug
    else if (opening)
    {
      Log.d("TagHandler", "Found an unsupported tag " + tag);
    }
  }

  /**
   * Marks the current end of the given Editable with the given span ("what").
   *
   */
  private static void appendSpan(Editable output, Object what)
  {
    // A zero-length SPAN_MARK_MARK span stays in front of text appended at its position, so it
    // keeps marking where the item began.
    int start = output.length();
    output.setSpan(what, start, start, Spannable.SPAN_MARK_MARK);
  }

  /**
   * Replaces the span in the Editable with the given replacement spans, from
   * the span start to the end of the editable.
   *
   */
  private static void replaceLastSpan(Editable output, Class<?> kind, Object... replacements)
  {
    // The replacements cover the whole range from the mark to the current end. An empty item loses
    // its mark and gets no spans.
    int end = output.length();
    Object what = findLastSpan(output, kind);
    int start = output.getSpanStart(what);
    output.removeSpan(what);

    if (start != end)
      for (Object replacement : replacements)
        output.setSpan(replacement, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  }

  private static Object findLastSpan(Spanned text, Class<?> kind)
  {
    Object[] spans = text.getSpans(0, text.length(), kind);

    // Returns null when no span of the requested kind exists.
    if (spans.length == 0)
      return null;

    return spans[spans.length - 1];
  }
}
