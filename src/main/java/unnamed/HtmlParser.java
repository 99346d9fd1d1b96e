/*
 * Converts a page's raw bytes into display elements (text runs, links, anchors, rules, images and
 * form fields), grouped into ContentBlock objects that are handed to a PageView. parse makes one
 * pass over the bytes with a three-state machine and reuses the input array in place as scratch
 * space for the current tag or text run. Complete tags go to handleTag and text runs go to
 * handleText. Text collects in textBuffer and becomes a TextElement only when flushText runs,
 * taking the link, color and charset current at that moment, so any tag that changes one of these
 * flushes first. State lives in instance fields, most of which parse resets when it starts.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class HtmlParser {

    /**
     * Index into both skipStartTags and skipEndTags of the element whose content is being skipped,
     * or -1 when none is. The two arrays must stay parallel.
     */
    private int skipIndex;

    private final String[] skipStartTags;

    private final String[] skipEndTags;

    // 1 = text, 2 = inside a tag, 3 = inside a skipped element
    private byte parseState;

    public byte flags;

    /**
     * Read position in the input during parse. It starts past any byte-order mark.
     */
    private int bytePos;

    /**
     * Decoder name used for tag text, entity encoding and flushed text. It is set by the
     * byte-order check, by an encoding declaration in a tag starting with '?', and by a meta
     * charset attribute.
     */
    private String charset;

    /**
     * The page URL cut after its last slash. Image sources are resolved against it.
     */
    public String baseUrl;

    /**
     * Set by a closing html tag. It stops the main loop at once, so any bytes after that tag are
     * ignored.
     */
    public boolean finished;

    /**
     * Block that receives new elements. Whenever it is handed to the listener it is replaced with
     * a fresh block, so elements are never added to a block that was already delivered.
     */
    public ContentBlock page;

    /**
     * href of the open anchor. Every text run flushed while it is set becomes link text.
     */
    public String currentLink;

    private int textColor;

    /**
     * Raw, still-encoded text bytes waiting to become one TextElement. Newline bytes are written
     * here for line-breaking tags.
     */
    private ByteArrayOutputStream textBuffer;

    /**
     * Raw bytes of the title text, decoded and sent to the listener after parsing. It is null once
     * a card tag has supplied the title.
     */
    private byte[] titleBytes;

    /**
     * True when nothing has been written on the current line. It stops li, p and td tags from
     * adding a newline that would produce an empty line.
     */
    private boolean lineStart;

    private FormMethod formMethod;

    /**
     * Alignment of the last paragraph: 4 is the default, 1 is center and 8 is right, matching the
     * values stored in ContentBlock.alignment.
     */
    private int alignment;

    private PageView listener;

    public HtmlParser() {
        String[] handledTags = {"<a ", "</a>", "<br>", "<br ", "</br>", "<em>", "<em ", "</em>", "<font", "</font>", "<hr>",
                "<hr ", "</hr>", "<i>", "<i ", "</i>", "<img ", "</img>", "<meta ", "</meta>", "<p>", "<p ", "</p>",
                "<small", "</small>", "<strong", "</strong>", "<table", "</table>", "<td", "</td>", "<title",
                "</title>", "<tr", "</tr>", "<u>", "<u >", "</u>"};
        this.skipIndex = -1;
        this.skipStartTags = new String[] {"<apples", "<object", "<iframe", "<script", "<style", "<select"};
        this.skipEndTags = new String[] {"</apples>", "</object>", "</iframe>", "</script>", "</style>", "</select>"};
        String[] containerTags = {"<link", "</link>", "<body", "</body>", "<div", "</div>", "<span", "</span>"};
        this.parseState = 1;
        this.bytePos = 0;
        this.charset = "UTF-8";
        this.baseUrl = "jar://";
        this.finished = false;
        this.page = null;
        this.currentLink = null;
        this.textColor = 0;
        this.textBuffer = null;
        this.titleBytes = new byte[] {104, 116, 109, 108};
        this.lineStart = true;
        this.formMethod = null;
        this.alignment = 4;
        this.flags = 0;
        this.listener = null;
    }

    /**
     * Parses one page and delivers its blocks and title to pageView. The data array is overwritten
     * during parsing and cannot be reused by the caller.
     */
    public final void parse(
            PageView pageView,
            String url,
            byte[] data) throws Exception {
        // Reset per-page state so that one parser instance can handle page after page.
        this.listener = pageView;

        this.parseState = 1;
        this.bytePos = 0;
        this.charset = "UTF-8";

        this.baseUrl = url;

        this.finished = false;
        this.page = new ContentBlock();
        this.currentLink = null;

        this.textColor = Theme.defaultTextColor;
        // With no URL, the data is not read at all; the listener gets a single block holding an
        // error message.
        if (url == null) {
            this.page.add(new TextElement(Messages.get("not valid url!")));
            this.listener.addBlock(this.page);
            return;
        }

        int slashPos = url.length() - 1;
        do {
            if (slashPos <= 0) {
                break;
            }
            if (url.charAt(slashPos) == '/') {
                break;
            }
            --slashPos;
        } while (true);

        this.baseUrl = url.substring(0, slashPos + 1);

        this.textBuffer = new ByteArrayOutputStream();

        // Write index of the token being built in data. Each byte read writes at most one byte, so
        // this index never passes bytePos and unread input is never overwritten.
        int length = 0;

        // Byte-order mark check: FF FE skips two bytes, and the UTF-8 mark EF BB BF skips three
        // and keeps UTF-8. Any other start is treated as GBK until a declaration says otherwise.
        // Input of three bytes or fewer stays UTF-8.
        if (data.length > 2) {
            if (data[0] == -1 && data[1] == -2) {
                this.charset = "UNCODE";
                this.bytePos = 2;
            } else if (data[0] == -17 && data[1] == -69 && data[2] == -65) {
                this.bytePos = 3;
            } else {
                this.charset = "GBK";
                this.bytePos = 0;
            }
        }
        byte current;
        while (this.bytePos < data.length && this.finished == false) {
            current = data[(this.bytePos++)];

            switch (current) {
                case 9:
                case 32:
                    // Inside a tag each tab or space becomes one space. In text, runs collapse to
                    // a single space and leading blanks are dropped. Inside a skipped element they
                    // are discarded.
                    if (this.parseState == 2) {
                        data[length++] = 32;
                    } else if (this.parseState == 1) {
                        if (length > 0 && data[length - 1] != 32) {
                            data[length++] = 32;
                        }
                    }
                    break;

                // CR and LF are dropped without adding a space, so "a\nb" in the source reads as
                // "ab".
                case 10:
                case 13:
                    break;

                case 60:
                    // Inside a skipped element '<' is kept, because the closing tag has to be
                    // matched from the buffered bytes.
                    if (this.parseState == 3) {
                        data[length++] = current;
                        break;
                    }

                    // A new tag ends the current text run, which is passed on before the buffer
                    // restarts with the '<'. Inside a tag, a second '<' discards the partial tag.
                    if (this.parseState == 1) {
                        byte[] text = new byte[length];
                        System.arraycopy(data, 0, text, 0, length);
                        handleText(text);
                    }
                    length = 0;
                    this.parseState = 2;
                    data[length++] = current;
                    break;

                case 62:
                    // In skip mode, each '>' checks whether the last 9 buffered bytes or fewer,
                    // lower-cased, end with the expected end tag, and then clears the buffer so
                    // skipped content never piles up. For "<script>var a;</script>" the buffer
                    // holds "vara;</script>" at the final '>', and its tail "</script>" matches.
                    if (this.parseState == 3) {
                        data[length++] = current;
                        // Every end tag is at least 8 bytes long, so a shorter buffer cannot hold
                        // one.
                        if (length < 8) {
                            length = 0;
                            break;
                        }
                        byte[] tail = new byte[length < 9 ? length : 9];
                        System.arraycopy(data, length - tail.length, tail, 0,
                                tail.length);

                        String tailText = new String(tail);
                        tailText = tailText.toLowerCase();
                        if (tailText.endsWith(skipEndTags[skipIndex])) {
                            this.parseState = 1;
                            skipIndex = -1;
                        }
                        length = 0;
                    } else if (this.parseState == 2) {
                        data[length++] = current;

                        byte[] tag = new byte[length];

                        System.arraycopy(data, 0, tag, 0, length);

                        String tagText = new String(tag);
                        tagText = tagText.toLowerCase();
                        boolean skipped = false;

                        // The skipIndex check means a skip start tag is recognized only when no
                        // element is already being skipped.
                        for (int index = 0; skipIndex == -1 && index < skipStartTags.length
                                && !skipped; ++index) {
                            if (tagText.startsWith(skipStartTags[index])) {
                                this.parseState = 3;
                                skipped = true;

                                skipIndex = index;
                            }
                        }

                        if (!skipped) {
                            handleTag(tag);
                            this.parseState = 1;
                        }

                        length = 0;
                    }
                    break;

                default:
                    data[length++] = current;
            }
        }
        // Text after the last tag is handled here. If the input ends inside a tag or a skipped
        // element, those buffered bytes are dropped.
        if (this.parseState == 1) {
            byte[] text = new byte[length];
            System.arraycopy(data, 0, text, 0, length);
            handleText(text);
        }
        flushText();

        this.listener.addBlock(this.page);

        // The title is delivered once and then replaced with an empty array, so a later parse
        // sends no title unless the page supplies one.
        if (this.titleBytes != null && this.titleBytes.length > 0) {
            try {
                String title = this.decodeEntities(this.titleBytes);
                this.listener.setTitle(title);

                this.titleBytes = new byte[0];
            } catch (UnsupportedEncodingException e) {
            }
        }

        this.textBuffer.close();
        System.gc();
    }

    private void handleTag(byte[] tag) {
        if (tag == null || tag.length == 0) {
            return;
        }
        // Up to 10 ASCII-lower-cased bytes following '<', padded with zeros. The '>' is kept, so
        // "<br>" gives b, r, '>' and the check against '>' tells exact names apart from longer
        // ones.
        byte[] name = new byte[10];
        System.arraycopy(tag, 1, name, 0,
                tag.length > 10 ? 10 : tag.length - 1);
        for (int index = 0; index < name.length; ++index) {
            byte value = name[index];

            if (value >= 65 && value <= 90) {
                value += 97 - 65;
            }

            name[index] = value;
        }

        // The whole tag decoded in the current charset, used only for attribute lookups. If
        // decoding fails it stays empty, and every getAttribute call then returns null.
        String text = "";
        try {
            if ("UTF-8".equals(this.charset)) {
                text = new String(tag, 0, tag.length, this.charset);
            } else if ("UNICODE".equals(this.charset)) {
                text = UnicodeCodec.decode(tag);
            } else if ("GBK".equals(this.charset)) {
                text = GbkCodec.decode(tag, 0, tag.length);
            } else if ("GB2312".equals(this.charset)) {
                text = GbkCodec.decode(tag, 0, tag.length);
            } else {
                text = new String(tag, 0, tag.length, "ISO-8859-1");
            }
        } catch (Exception e) {
        }

        byte c1 = name[1];
        byte c2 = name[2];
        byte c3 = name[3];
        byte c4 = name[4];
        byte c5 = name[5];
        switch (name[0]) {
            // Closing tags. </a> flushes the link text and then clears the link. </font> flushes
            // before restoring the default color, so earlier text keeps its color. </html> ends
            // parsing.
            case 47:
                if (c1 == 97 && c2 == 62) {
                    this.flushText();

                    this.currentLink = null;
                } else if (c1 == 98 && c2 == 114 && c3 == 62) {
                    try {
                        this.textBuffer.write(new byte[] {10});
                    } catch (IOException e) {
                    }
                } else if (c1 == 102 && c2 == 111 && c3 == 110 && c4 == 116 && c5 == 62) {
                    this.flushText();

                    this.textColor = Theme.defaultTextColor;
                } else if (c1 == 104 && c2 == 116 && c3 == 109 && c4 == 108 && c5 == 62) {
                    this.finished = true;
                } else if (c1 == 112 && c2 == 62) {
                    this.lineStart = false;
                } else if (c1 == 116 && c2 == 105 && c3 == 116 && c4 == 108 && c5 == 101) {
                    if (this.textBuffer.size() > 0) {
                        this.titleBytes = this.textBuffer.toByteArray();

                        this.textBuffer.reset();
                    }
                } else if (c1 == 116 && c2 == 100 && c3 == 62) {
                    this.lineStart = false;

                    if (this.page.backgroundColor.intValue() != Theme.defaultBackgroundColor) {
                        this.lineStart = true;

                        this.flushText();

                        this.listener.addBlock(this.page);

                        this.page = new ContentBlock();
                    }
                }
                break;

            // A declaration such as encoding="gb2312" sets the charset to "GB2312". Every UTF
            // variant becomes "UTF-8", and a declaration without an encoding resets to UTF-8.
            case 63:
                String encoding = getAttribute(text, "encoding");

                if (encoding != null) {
                    this.charset = encoding.toUpperCase();

                    if (this.charset.startsWith("UTF")) {
                        this.charset = "UTF-8";
                    }
                } else {
                    this.charset = "UTF-8";
                }
                break;

            case 97:
                // The href is read from the raw bytes. The link is cleared for a moment so that
                // text already buffered is flushed as plain text and does not take on the new
                // href.
                if (c1 == 32) {
                    this.currentLink = this.findAttribute(tag, "href"
                            .getBytes());

                    if (this.currentLink != null) {
                        String link = this.currentLink;

                        this.currentLink = null;
                        this.flushText();

                        this.currentLink = link;
                    } else {
                        // An anchor with no href but with a name becomes an AnchorElement keyed
                        // "#name", a target for in-page jumps.
                        String anchorName;
                        if ((anchorName = getAttribute(text, "name")) != null && this.page != null) {
                            this.page.add(new AnchorElement('#' + anchorName));
                        }
                    }
                }
                break;

            case 98:
                // <br>, <br ...> and <br/...> each add one newline byte to the buffered text.
                if (c1 == 114 && (c2 == 62 || c2 == 32 || c2 == 47)) {
                    try {
                        this.textBuffer.write(new byte[] {10});
                    } catch (IOException e) {
                    }
                } else if (c1 == 111 && c2 == 100 && c3 == 121) {
                    // The body bgcolor goes to the listener, not to the block. Values without a
                    // leading '#' keep the theme default.
                    String bgColor = getAttribute(text, "bgcolor");

                    this.listener.backgroundColor = parseHexOrDefault(bgColor,
                            Theme.defaultBackgroundColor);

                    this.page.add(new SeparatorElement(1));

                    this.lineStart = true;
                }
                break;

            case 99:
                // A card tag sets the title right away and nulls titleBytes, so the title-at-end
                // step in parse does not overwrite it.
                if (c1 == 97 && c2 == 114 && c3 == 100) {
                    this.titleBytes = null;
                    String title;
                    if ((title = getAttribute(text, "title")) == null) {
                        String id;
                        if ((id = getAttribute(text, "id")) == null) {
                            this.listener.setTitle("<card id>");
                        } else {
                            this.listener.setTitle("<card id>: " + id);
                        }
                    } else {
                        this.listener.setTitle(title);
                    }
                }
                break;

            case 102:
                if (c1 == 111 && c2 == 110 && c3 == 116 && c4 == 32) {
                    // The default passed in acts as a marker for a missing or unparsable color, so
                    // such a font tag leaves the color unchanged. A flush happens only when the
                    // color really changes.
                    String color = getAttribute(text, "color");

                    int colorValue = parseHexOrDefault(color,
                            -16777216);

                    if (colorValue != -16777216) {
                        if (colorValue != this.textColor) {
                            this.flushText();
                        }
                        this.textColor = colorValue;
                    }
                } else if (c1 == 111 && c2 == 114 && c3 == 109) {
                    this.formMethod = FormMethod.DEFAULT;

                    getAttribute(text, "action");
                    String method = getAttribute(text, "method");

                    if (method != null && "post".equals(method.toLowerCase())) {
                        return;
                    }
                }
                break;

            case 104:
                // Horizontal rule: any style attribute sets style 1 whatever its value. A size
                // that is not a number keeps the SeparatorElement's own size, and the color falls
                // back to the current text color.
                if (c1 == 114 && (c2 == 62 || c2 == 32)) {
                    this.flushText();

                    String size = getAttribute(text, "size");

                    SeparatorElement rule = new SeparatorElement(2);

                    if (size != null) {
                        try {
                            rule.size = Integer.parseInt(size);
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (getAttribute(text, "style") != null) {
                        rule.style = 1;
                    }

                    String color = getAttribute(text, "color");

                    rule.color = new Integer(parseHexOrDefault(color,
                            this.textColor));
                    this.page.add(rule);
                }
                break;

            case 105:
                if (c1 == 109 && c2 == 103 && c3 == 32) {
                    this.flushText();
                    // The src is resolved against baseUrl, so a relative path becomes a path under
                    // the page's directory.
                    String src = UrlUtil.resolve(getAttribute(text, "src"), this.baseUrl);

                    this.page.add(new ImageElement(listener.imageContext, src));
                } else if (c1 == 110 && c2 == 112 && c3 == 117 && c4 == 116 && c5 == 32) {
                    this.flushText();

                    // Input fields: a missing type counts as "text", a missing value as "" and a
                    // missing or non-numeric size as 20 columns. A hidden input becomes an
                    // invisible text field. Types not listed add nothing.
                    String type = getAttribute(text, "type");
                    String fieldName = getAttribute(text, "name");

                    String size = getAttribute(text, "size");

                    String value;
                    if ((value = getAttribute(text, "value")) == null) {
                        value = "";
                    }
                    int columns = 20;

                    if (size != null) {
                        try {
                            columns = Integer.parseInt(size);
                        } catch (NumberFormatException e) {
                        }
                    }
                    if (type == null) {
                        type = "text";
                    }
                    String lowerType = type.toLowerCase();

                    if ("text".equals(lowerType)) {
                        TextField field = new TextField(columns, value);
                        field.name = fieldName;
                        this.page.add(field);
                    } else if ("button".equals(lowerType)) {
                        ButtonElement button = new ButtonElement(value);
                        button.name = fieldName;
                        this.page.add(button);
                    } else if ("submit".equals(lowerType)) {
                        ButtonElement button = new ButtonElement(value);
                        button.name = fieldName;
                        this.page.add(button);
                    } else if ("image".equals(lowerType)) {
                    } else if ("hidden".equals(lowerType)) {
                        TextField field = new TextField(columns, value);
                        field.name = fieldName;
                        field.visible = false;
                        this.page.add(field);
                    }
                }
                break;

            case 108:
                // A list item starts a new line only when the current line already has content.
                if (c1 == 105 && (c2 == 62 || c2 == 32) && !this.lineStart) {
                    try {
                        this.textBuffer.write(new byte[] {10});
                    } catch (IOException e) {
                    }
                }
                break;

            case 109:
                if (c1 == 101 && c2 == 116 && c3 == 97) {
                    // The new charset applies to tags decoded later and to any text flushed later,
                    // including text buffered before this tag.
                    String metaCharset = getAttribute(text, "charset");

                    if (metaCharset != null) {
                        this.charset = metaCharset.toUpperCase();
                    }
                }
                break;

            case 112:
                // Only a bare <p> or <p ...> is handled. Other tags starting with p leave the
                // method at once.
                if (c1 != 62 && c1 != 32) {
                    return;
                }
                String align = getAttribute(text, "align");
                int newAlignment = 4;
                if (align != null) {
                    align = align.toLowerCase();

                    if ("center".equals(align)) {
                        newAlignment = 1;
                    } else if ("right".equals(align)) {
                        newAlignment = 8;
                    }
                }
                // A change of alignment flushes the text and closes the current block if it has
                // content, because alignment belongs to a whole block. For example, <p
                // align=center> after default text changes 4 to 1 and opens a new centered block.
                // Without a change, only a newline is added.
                if (newAlignment != this.alignment) {
                    if (this.textBuffer.size() > 0) {
                        this.flushText();
                    }

                    if (!this.page.isEmpty()) {
                        this.listener.addBlock(this.page);

                        this.page = new ContentBlock();
                    }

                    this.page.alignment = newAlignment;
                } else if (!this.lineStart) {
                    try {
                        this.textBuffer.write(new byte[] {10});
                    } catch (IOException e) {
                    }
                }

                this.alignment = newAlignment;
                break;

            case 116:
                // A cell with align or bgcolor starts its own block. A bgcolor that does not parse
                // gives -1, which leaves the block's background unset. A plain cell just starts a
                // new line.
                if (c1 == 100 && (c2 == 62 || c2 == 32)) {
                    String cellAlign = getAttribute(text, "align");

                    String cellColor = getAttribute(text, "bgcolor");

                    if (cellColor != null || cellAlign != null) {
                        this.flushText();

                        this.listener.addBlock(this.page);

                        this.page = new ContentBlock();

                        if (cellAlign != null) {
                            cellAlign = cellAlign.toLowerCase();
                        }
                        if ("center".equals(cellAlign)) {
                            this.page.alignment = 1;
                        } else if ("right".equals(cellAlign)) {
                            this.page.alignment = 8;
                        }
                        int colorValue = parseHexOrDefault(cellColor, -1);

                        if (-1 != colorValue) {
                            this.page.backgroundColor = new Integer(colorValue);
                        }
                    } else if (!this.lineStart) {
                        try {
                            this.textBuffer.write(new byte[] {10});
                        } catch (IOException e) {
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Appends one text run to the buffer and marks the line as having content. Empty runs and runs
     * of only tabs or spaces are ignored, so gaps between tags add no stray spaces.
     */
    private void handleText(byte[] text) {
        if (text != null && text.length != 0) {
            if (isWhitespaceOnly(text)) {
                return;
            }
            if (this.textBuffer.size() == 0) {
                try {
                    this.textBuffer.write(text);
                    this.lineStart = false;
                } catch (IOException e) {
                }
            } else {
                this.writeText(text);

                this.lineStart = false;
            }
        }
    }


    /**
     * Turns the buffered bytes into one TextElement with the current link and color. The buffer is
     * reset only after a successful decode, so an unsupported charset keeps the text buffered.
     */
    private void flushText() {
        if (this.textBuffer.size() == 0) {
            return;
        }
        try {
            String text = this.decodeEntities(this.textBuffer.toByteArray());
            TextElement element = new TextElement(text, this.currentLink);
            element.setColor(this.textColor);
            this.page.add(element);

            this.textBuffer.reset();

            return;
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Parses the hex digits of a numeric entity and encodes that character in the current charset.
     * "41" gives code 65, which is one byte in UTF-8. Non-hex digits throw NumberFormatException,
     * which the caller catches.
     */
    private byte[] hexEntityToBytes(String hex) throws UnsupportedEncodingException {
        int code = Integer.parseInt(hex, 16);

        String character = String.valueOf((char) code);
        byte[] bytes;
        if ("UTF-8".equals(this.charset)) {
            bytes = character.getBytes("UTF-8");
        } else if ("UNICODE".equals(this.charset)) {
            bytes = character.getBytes("UTF-8");
        } else if ("GBK".equals(this.charset)) {
            bytes = GbkCodec.encode(character);
        } else if ("GB2312".equals(this.charset)) {
            bytes = GbkCodec.encode(character);
        } else {
            bytes = new byte[1];
            // For other charsets, only the low 8 bits of the character are kept.
            bytes[0] = (byte) character.charAt(0);
        }
        return bytes;
    }

    /**
     * Replaces entities in place, then decodes the bytes with the current charset. Every
     * replacement is no longer than the entity it replaces, for example "&copy;" (6 bytes) becomes
     * "(c)" (3 bytes), so writePos never passes readPos. Unknown or lower/upper-case-mismatched
     * named entities stay as they are.
     */
    private String decodeEntities(byte[] data) throws UnsupportedEncodingException {
        int readPos = 0;
        int writePos = 0;

        StringBuffer hexDigits = new StringBuffer(4);
        String result = "";

        while (readPos < data.length) {
            if (data[readPos] == 38) {
                // A numeric entity needs "&#x" or "&#X", at least four bytes after the '&', and a
                // ';' before the end of the data. Otherwise the '&' is copied literally and
                // scanning goes on with the next byte.
                if (readPos < data.length - 4 && data[readPos + 1] == 35 && (data[readPos + 2] == 120 || data[readPos + 2] == 88)) {
                    hexDigits.delete(0, hexDigits.length());

                    int offset = 3;
                    while (readPos + offset < data.length && data[readPos + offset] != 59) {
                        hexDigits.append((char) data[readPos + offset++]);
                    }

                    byte[] encoded = null;
                    if (readPos + offset < data.length && hexDigits.length() > 0) {
                        try {
                            encoded = hexEntityToBytes(hexDigits.toString());
                        } catch (NumberFormatException e) {
                        }
                    }

                    if (encoded == null) {
                        data[writePos++] = data[readPos++];
                    } else {
                        // Skips the ';' as well, so readPos lands just past the whole entity.
                        ++offset;

                        readPos += offset;

                        for (int index = 0; index < encoded.length; ++index)
                            data[writePos++] = encoded[index];
                    }
                } else if (readPos < data.length - 5 && data[readPos + 1] == 110 && data[readPos + 2] == 98 && data[readPos + 3] == 115 && data[readPos + 4] == 112 && data[readPos + 5] == 59) {
                    data[writePos++] = 32;

                    readPos += 6;
                } else if (readPos < data.length - 5 && data[readPos + 1] == 99 && data[readPos + 2] == 111 && data[readPos + 3] == 112 && data[readPos + 4] == 121 && data[readPos + 5] == 59) {
                    data[writePos++] = 40;
                    data[writePos++] = 99;
                    data[writePos++] = 41;

                    readPos += 6;
                } else if (readPos < data.length - 4 && data[readPos + 1] == 97 && data[readPos + 2] == 109 && data[readPos + 3] == 112 && data[readPos + 4] == 59) {
                    data[writePos++] = 38;

                    readPos += 5;
                } else if (readPos < data.length - 3 && data[readPos + 1] == 108 && data[readPos + 2] == 116 && data[readPos + 3] == 59) {
                    data[writePos++] = 60;

                    readPos += 4;
                } else if (readPos < data.length - 3 && data[readPos + 1] == 103 && data[readPos + 2] == 116 && data[readPos + 3] == 59) {
                    data[writePos++] = 62;

                    readPos += 4;
                } else if (readPos < data.length - 5 && data[readPos + 1] == 113 && data[readPos + 2] == 117 && data[readPos + 3] == 111 && data[readPos + 4] == 116 && data[readPos + 5] == 59) {
                    data[writePos++] = 34;

                    readPos += 6;
                } else {
                    data[writePos++] = data[readPos++];
                }

            } else {
                data[writePos++] = data[readPos++];
            }

        }

        // UNICODE text goes through the UTF-8 decoder here, matching how hexEntityToBytes encodes
        // for that charset.
        if ("UTF-8".equals(this.charset) || "UNICODE".equals(this.charset)) {
            result = new String(data, 0, writePos, "UTF-8");
        } else {
            if ("GBK".equals(this.charset)) {
                result = GbkCodec.decode(data, 0, writePos);
            } else if ("GB2312".equals(this.charset)) {
                result = GbkCodec.decode(data, 0, writePos);
            } else {
                result = new String(data, 0, writePos, "ISO-8859-1");
            }
        }

        return result;
    }

    /**
     * Parses "#rrggbb"-style hex. "#ff0000" gives 16711680. A value without '#', such as a color
     * name, or one with bad hex digits, returns defaultValue; the bad-hex case also prints a stack
     * trace.
     */
    private static int parseHexOrDefault(String value, int defaultValue) {
        if (value == null || value.length() < 1 || value.charAt(0) != '#') {
            return defaultValue;
        }
        value = value.substring(1);

        try {
            defaultValue = Integer.parseInt(value, 16);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * True when every byte is a tab or a space, and also for an empty array.
     */
    private static boolean isWhitespaceOnly(byte[] data) {
        for (int index = 0; index < data.length; ++index) {
            if (data[index] != 9 && data[index] != 32 && data[index] != 12288) {
                return false;
            }
        }

        return true;
    }

    private void writeText(byte[] text) {
        try {
            this.textBuffer.write(text);
        } catch (IOException e) {
        }
    }

    /**
     * Finds an attribute value in the raw tag bytes, ignoring case; the first occurrence of the
     * name wins. After the name, spaces, '=' and '"' are skipped, and the value runs up to a
     * space, '"' or '>'. <a href="x.html"> gives "x.html". Single quotes are not stripped.
     */
    private String findAttribute(byte[] tag, byte[] attribute) {
        if (tag == null || attribute == null) {
            return null;
        }
        byte[] lowerTag = new byte[tag.length];

        byte[] lowerAttribute = new byte[attribute.length];

        System.arraycopy(tag, 0, lowerTag, 0, lowerTag.length);

        System.arraycopy(attribute, 0, lowerAttribute, 0, lowerAttribute.length);

        lowerCaseBytes(lowerTag);
        lowerCaseBytes(lowerAttribute);

        int pos = 0;
        boolean found = false;
        // Lower-cased copies are used only for searching; the value is sliced from the original
        // bytes, so its case is kept.
        while (pos < lowerTag.length - lowerAttribute.length) {
            if (regionMatches(lowerAttribute, lowerTag,
                    pos)) {
                found = true;
                break;
            }
            ++pos;
        }

        pos += attribute.length;
        if (!found) {
            return null;
        }
        byte current;
        while ((current = tag[pos]) == 32 || current == 61 || current == 34) {
            ++pos;
        }

        int end = pos;
        int value;
        while (end < tag.length && (value = tag[end]) != 32 && value != 34 && value != 62) {
            ++end;
        }
        byte[] result = new byte[end - pos];
        System.arraycopy(tag, pos, result, 0, result.length);

        return decodeAmpersands(result);
    }

    /**
     * Decodes only "&amp;" to '&', in place, then builds the string with the platform default
     * charset.
     */
    private static String decodeAmpersands(byte[] data) {
        int readPos = 0;
        int writePos = 0;

        while (readPos < data.length) {
            if (data[readPos] == 38) {
                if (readPos < data.length - 4 && data[readPos + 1] == 97 && data[readPos + 2] == 109 && data[readPos + 3] == 112 && data[readPos + 4] == 59) {
                    data[writePos++] = 38;

                    readPos += 5;
                } else {
                    data[writePos++] = data[readPos++];
                }
            } else {
                data[writePos++] = data[readPos++];
            }
        }

        return new String(data, 0, writePos);
    }

    /**
     * Compares pattern with data starting at offset. The caller must make sure pattern fits inside
     * data from that offset.
     */
    private static boolean regionMatches(byte[] pattern, byte[] data, int offset) {
        for (int index = 0; index < pattern.length; ++index) {
            if (pattern[index] != data[offset + index]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lower-cases ASCII A to Z in place and leaves every other byte unchanged, including
     * multi-byte text.
     */
    private static void lowerCaseBytes(byte[] data) {
        if (data == null) {
            return;
        }
        for (int index = 0; index < data.length; ++index) {
            if (data[index] >= 65 && data[index] <= 90) {
                data[index] += 97 - 65;
            }
        }
    }

    /**
     * Reads an attribute from decoded tag text, ignoring case and taking the first place the name
     * appears, even inside another word or value. Before the value starts, leading '=', '?' and
     * spaces are skipped. A quoted value ends at the matching quote and an unquoted one at a space
     * or quote; '>' always ends it. <p align=center> gives "center". A bare name before '>' gives
     * "" rather than null.
     */
    private static String getAttribute(
            String text,
            String attribute) {
        StringBuffer buffer = new StringBuffer();

        String lowerText = text.toLowerCase();

        String lowerAttribute = attribute.toLowerCase();

        int pos;
        if ((pos = lowerText.indexOf(lowerAttribute)) == -1) {
            return null;
        }
        // The original length is used to step past the name, which equals the lower-cased length
        // for ASCII names.
        pos += attribute.length();

        boolean started = false;
        char quote = ' ';
        while (pos < text.length()) {
            char current;
            switch (current = text.charAt(pos++)) {
                case '"':
                case '\'':
                    if (!started) {
                        quote = current;
                        started = true;
                    } else if (quote == current || quote == ' ') {
                        return buffer.toString();
                    } else {
                        buffer.append(current);
                    }
                    break;

                case ' ':
                    if (started && quote == ' ') {
                        return buffer.toString();
                    } else if (started) {
                        buffer.append(current);
                    }
                    break;

                case '>':
                    return buffer.toString();

                case '=':
                case '?':
                    if (started) {
                        buffer.append(current);
                    }
                    break;

                default:
                    started = true;
                    buffer.append(current);
            }
        }
        return buffer.toString();
    }

}
