/*
 * Builds one wizard page where the user picks a region and attaches a plan file. A static block
 * fills a read-only map from two-digit codes to region names. The constructor registers both
 * inputs with the inherited pdc helper and picks the file-name mask from data.isMp(). It then adds
 * the input checks and installs the panel, in that order. nextShow later reuses the same file
 * component to clear its illumination each time the page is shown.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.pages;

import com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp.DocFileCmp;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.component.listener.correct.NullCorrectListener;
import com.galsavex.wc.swing.component.renderer.MapEnumRenderer;
import com.galsavex.wc.swing.procedure.ui.AbstractPdcWizardPageUI;
import com.galsavex.wc.util.HashMapString;

import java.util.Collections;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.Nullable;

public class SendMpPage extends AbstractPdcWizardPageUI<SendMpDocsParam> {
    /**
     * Filled once in the static block below; the combo box lists the keys of this map and uses the
     * values only as display text.
     */
    public static Map<String,String> REGIONS;
    static {
        // Entries are put into a local map first and published only after the last put, through an
        // unmodifiable wrapper, so readers of REGIONS get a view they cannot change.
        Map<String, String> list = new HashMapString(true);
        list.put("22", "Алтайский край");
        list.put("28", "Амурская область");
        list.put("29", "Архангельская область");
        list.put("30", "Астраханская область");
        list.put("31", "Белгородская область");
        list.put("32", "Брянская область");
        list.put("33", "Владимирская область");
        list.put("34", "Волгоградская область");
        list.put("35", "Вологодская область");
        list.put("36", "Воронежская область");
        list.put("79", "Еврейская А.обл.");
        list.put("75", "Забайкальский край");
        list.put("37", "Ивановская область");
        list.put("38", "Иркутская область");
        list.put("07", "Кабардино-Балкарская Республика");
        list.put("39", "Калининградская область");
        list.put("40", "Калужская область");
        list.put("41", "Камчатский край");

        list.put("09", "Карачаево-Черкесская Республика");
        list.put("42", "Кемеровская область");
        list.put("43", "Кировская область");
        list.put("44", "Костромская область");
        list.put("23", "Краснодарский край");
        list.put("24", "Красноярский край");
        list.put("45", "Курганская область");
        list.put("46", "Курская область");
        list.put("47", "Ленинградская область");
        list.put("48", "Липецкая область");
        list.put("49", "Магаданская область");
        list.put("77", "Москва");
        list.put("50", "Московская область");
        list.put("51", "Мурманская область");
        list.put("83", "Ненецкий АО");
        list.put("52", "Нижегородская область");
        list.put("53", "Новгородская область");
        list.put("54", "Новосибирская область");
        list.put("55", "Омская область");
        list.put("56", "Оренбургская область");
        list.put("57", "Орловская область");
        list.put("58", "Пензенская область");
        list.put("59", "Пермский край");
        list.put("25", "Приморский край");
        list.put("60", "Псковская область");

        list.put("01", "Республика Адыгея");
        list.put("04", "Республика Алтай");
        list.put("02", "Республика Башкортостан");
        list.put("03", "Республика Бурятия");
        list.put("05", "Республика Дагестан");
        list.put("06", "Республика Ингушетия");
        list.put("08", "Республика Калмыкия");
        list.put("10", "Республика Карелия");
        list.put("11", "Республика Коми");
        list.put("12", "Республика Марий Эл");
        list.put("13", "Республика Мордовия");
        list.put("14", "Республика Саха (Якутия)");
        list.put("15", "Республика Северная Осетия");
        list.put("16", "Республика Татарстан");
        list.put("17", "Республика Тыва");
        list.put("19", "Республика Хакасия");

        list.put("61", "Ростовская область");
        list.put("62", "Рязанская область");
        list.put("63", "Самарская область");
        list.put("78", "Санкт-Петербург");
        list.put("64", "Саратовская область");
        list.put("65", "Сахалинская область");
        list.put("66", "Свердловская область");
        list.put("67", "Смоленская область");
        list.put("26", "Ставропольский край");
        list.put("68", "Тамбовская область");
        list.put("69", "Тверская область");
        list.put("70", "Томская область");
        list.put("71", "Тульская область");
        list.put("72", "Тюменская область");
        list.put("18", "Удмуртская Республика");

        list.put("73", "Ульяновская область");
        list.put("27", "Хабаровский край");
        list.put("86", "Ханты-Мансийский АО");
        list.put("74", "Челябинская область");
        list.put("20", "Чеченская Республика");
        list.put("21", "Чувашская Республика");
        list.put("87", "Чукотский АО");
        list.put("89", "Ямало-Ненецкий АО");
        list.put("76", "Ярославская область");

        // From here on any put on REGIONS throws UnsupportedOperationException, as
        // Collections.unmodifiableMap does for every mutator.
        REGIONS = Collections.unmodifiableMap(list);
    }

    /**
     * Kept as a field rather than a constructor local because nextShow must reach the same
     * component instance after construction.
     */
    private final DocFileCmp docFileCmp;
    protected SendMpData data;

    public SendMpPage(SendMpData data) {
        super(data, SendMpDocsParam.class);

        // список регионов
        ComboBoxModel<String> regionsModel = new ImmutableListModel(REGIONS.keySet());
        // The items are the code strings themselves, so the value bound to REGION is a code such
        // as "77", not a region name.
        JComboBox<String> regionCb = new JComboBox<>(regionsModel);
        // The renderer gets the whole map so it can turn each code into its label, e.g. the item
        // "77" is drawn as "Москва".
        regionCb.setRenderer(new MapEnumRenderer(REGIONS));
        pdc.addParam(SendMpDocsParam.REGION, "Регион", regionCb);

        // файл плана с проверкой по маске имени
        docFileCmp = new DocFileCmp();
        // Only one mask is registered per page instance. With isMp() true a file named GKUZU_x.zip
        // fits the mask and GKUOKS_x.zip does not; with false the reverse holds. The second
        // argument is the message tied to that mask.
        if (data.isMp()) {
            docFileCmp.addFileMask("GKUZU_*.zip", "Прилагаемый файл должен быть в zip архиве и иметь имя, начинающееся с \"GKUZU_\" (межплан)");
        } else {
            docFileCmp.addFileMask("GKUOKS_*.zip", "Прилагаемый файл должен быть в zip архиве и иметь имя, начинающееся с \"GKUOKS_\" (техплан)");
        }
        pdc.addParam(SendMpDocsParam.MP_FILE, "Файл межевого/технического плана", new JScrollPane(docFileCmp));

        // корректоры
        pdc.addCorrectTest(new NullCorrectListener(), SendMpDocsParam.REGION, SendMpDocsParam.MP_FILE);
        // MP_FILE now carries two tests: the null test from the previous line plus this one, which
        // is built on docFileCmp and so checks against the mask chosen above.
        pdc.addCorrectTest(new DocFileCmpCorrectListener(docFileCmp), SendMpDocsParam.MP_FILE);
        pdc.setScalable(true, SendMpDocsParam.MP_FILE);
        // Called last, after every parameter, test and scalable flag has been registered on pdc,
        // so the installed panel sees the full setup.
        pdc.installPanel(this);
    }

    @Override
    public void nextShow() {
        // The base class logic runs first; the illumination is cleared afterwards, so highlighting
        // left on the file component by an earlier visit does not carry over.
        super.nextShow();
        docFileCmp.clearIllumination();
    }

    @Nullable
    public String getTitle() {
        // The same title is returned whether the page was built for the GKUZU_ or the GKUOKS_
        // mask.
        return "Межевой/технический план";
    }
}
