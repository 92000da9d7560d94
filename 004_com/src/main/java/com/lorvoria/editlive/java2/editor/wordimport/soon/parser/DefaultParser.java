/*
 * Parses content into a document by pulling tokens from an OfficeLexer. Each text token becomes a
 * token doodad in the top-level list. Each run of consecutive element tokens is gathered into one
 * list doodad whose items are element doodads, kept flat whatever their level. The end token stops
 * the loop.
 */
package com.lorvoria.editlive.java2.editor.wordimport.soon.parser;

import com.lorvoria.editlive.java2.editor.wordimport.soon.lexer.Lexer;
import com.lorvoria.editlive.java2.editor.wordimport.soon.lexer.OfficeLexer;
import com.lorvoria.editlive.java2.editor.wordimport.soon.token.Token;

public final class DefaultParser implements Parser {
    public Document parse(String content) {
        Lexer lexer = new OfficeLexer(content);
        DoodadList doodadList = parse(lexer);
        return new DefaultDocument(doodadList);
    }

    private DoodadList parse(Lexer lexer) {
        DoodadList doodadList = new DefaultDoodadList();
        parse(doodadList, lexer);
        return doodadList;
    }

    // Token types: 0 is the end of input, 1 is text, 2 is a list element.
    private void parse(DoodadList doodadList, Lexer lexer) {
        while (true) {
            Token token = lexer.peek();
            int type = token.getType();
            if (type == 0) {
                return;
            } else {
                if (type == 1) {
                    add(doodadList, token);
                    lexer.skip();
                }

                // There is no skip here because doList skips the element token itself. It returns
                // with the next non-element token still unconsumed, so the loop peeks that token
                // next.
                if (type == 2) {
                    addList(doodadList, lexer, token);
                }
            }
        }
    }

    private void add(DoodadList list, Token token) {
        Doodad doodad = new DefaultTokenDoodad(token);
        list.add(doodad);
    }

    private void addList(DoodadList list, Lexer lexer, Token token) {
        Doodad listDoodad = new DefaultListDoodad();
        list.add(listDoodad);
        add(listDoodad, lexer, token);
    }

    private void add(Doodad doodad, Lexer lexer, Token token) {
        ListDoodad listDoodad = (ListDoodad) doodad;
        doList(listDoodad, lexer, token);
    }

    private void doList(ListDoodad listDoodad, Lexer lexer, Token token) {
        int type;
        // The first token is the one parse already peeked. Each pass skips a token, stores it,
        // then peeks the next one. For the tokens element, element, text, the list gets two items
        // and the text token stays for parse.
        do {
            lexer.skip();
            Doodad elementDoodad = new DefaultElementDoodad(token);
            listDoodad.add(elementDoodad);
            token = lexer.peek();
            type = token.getType();
        } while (type == 2);
    }
}
