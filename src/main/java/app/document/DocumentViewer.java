package app.document;

import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import ji.v1event.ClickEvent;
import ji.v1event.ClickListener;
import ji.v1event.CompletionListener;
import ji.v1event.DataEvent;
import ji.v1event.DataListener;
import ji.v1event.Event2;

public class DocumentViewer extends Panel implements ActionListener, ItemListener, ClickListener, CompletionListener, DataListener {
    public DocumentView document = null;

    public void actionPerformed(ActionEvent e) {
    }

    public void itemStateChanged(ItemEvent e) {
    }

    public void onClick(ClickEvent e) {
    }

    public void onCompletion(Event2 e) {
    }

    public void onDataChanged(DataEvent e) {
    }
}
