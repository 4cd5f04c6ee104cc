/*
 * Walks a server-side wizard through its pages one at a time. Pages are added first. Then
 * getCurrentMessage builds the message for the page at the current index, and next or prev move
 * that index. Each call to next merges the submitted page values into one map shared across all
 * pages, so after the last next, getValues holds everything entered, keyed by parameter name.
 */
package com.galsavex.wc.procedure.wizard;

import com.galsavex.wc.jms.parameters.ProcParameter;
import com.galsavex.wc.procedure.wizard.common.WizardMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Модель мастера на стороне сервера: страницы параметров, текущая страница и введенные значения.
 * Процедура заполняет страницы и передает модель в MessagesServer.askWizard.
 */
public class WizardModel {
    private final String wizardName;
    /** Клиент кэширует панели страниц по uid, поэтому uid страниц разных мастеров различны. */
    private final String uid = UUID.randomUUID().toString();
    /**
     * names and pages are parallel lists: index i of each describes the same page, and addPage
     * keeps them aligned by appending to both.
     */
    private final List<String> names = new ArrayList<String>();
    private final List<List<ProcParameter>> pages = new ArrayList<List<ProcParameter>>();
    private final Map<String, Object> values = new HashMap<String, Object>();
    /**
     * Index of the page shown. Once a page exists it stays within 0 to pages.size()-1, because
     * next stops at the last page and prev stops at the first.
     */
    private int current = 0;

    public WizardModel(String wizardName) {
        this.wizardName = wizardName;
    }

    /**
     * Добавить страницу мастера.
     *
     * @param name   заголовок страницы
     * @param params параметры страницы
     */
    public void addPage(String name, @NotNull List<ProcParameter> params) {
        names.add(name);
        pages.add(params);
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Сообщение клиенту о текущей странице.
     */
    @NotNull
    public WizardMessage getCurrentMessage() {
        // Needs at least one page, otherwise pages.get(0) throws IndexOutOfBoundsException. The
        // page id joins the model uid with the index, for example "uid_2" for the third page. The
        // first and last flags come from the same index.
        return new WizardMessage(pages.get(current), current == 0, current == pages.size() - 1,
                uid + '_' + current, names.get(current), wizardName);
    }

    /**
     * Принять значения текущей страницы и перейти к следующей.
     *
     * @return true, если страница была последней и мастер завершен
     */
    public boolean next(@NotNull Map<String, Object> pageValues) {
        // Values are merged before the last-page check, so the last page's values are kept too. A
        // value with the same key replaces an earlier one, so a page submitted again after prev
        // overwrites its previous entries.
        values.putAll(pageValues);
        if (current == pages.size() - 1) {
            return true;
        }
        current++;
        return false;
    }

    /** Вернуться на предыдущую страницу. */
    public void prev() {
        // Values already merged stay in the map when moving back.
        if (current > 0) {
            current--;
        }
    }

    /** Значения всех пройденных страниц по именам параметров. */
    @NotNull
    public Map<String, Object> getValues() {
        return values;
    }
}
