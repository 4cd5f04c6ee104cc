package com.galsavex.wc.swing.procedure;

import com.galsavex.wc.jms.parameters.ProcParameter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Интерфейс <code>ParameterComponent</code> позволяет управлять компонентами, служащими для
 * задания пользовательских параметров.
 */
@SuppressWarnings({ "InterfaceMayBeAnnotatedFunctional" })
public interface ParameterComponent {

   /**
    * Вернуть ссылку на описатель пользовательского параметра.
    *
    * @return описатель пользовательского параметра
    */
   @NotNull
   ProcParameter getProcParameter();

   /**
    * Вернуть значение, заданное в компоненте.
    *
    * @return значение
    */
   @Nullable
   Object getValue();

   /**
    * Занести в специальную таблицу значение, заданное пользователем в компоненте.
    *
    * @param target таблица
    */
   void putValues(@NotNull java.util.Map<String, Object> target);

   /**
    * Проверить корректность задания значения.
    *
    * @return true, если значение задано корректно
    */
   boolean isCorrect();

   /**
    * Вернуть признак того, что для компонента не оговорен определённый размер.
    *
    * @return true, если размер компонента может меняться
    */
   boolean isStretchy();

   /**
    * Вернуть текст сообщения об ошибке, если компонент содержит некорректно заданное значение.
    *
    * @return текст сообщения об ошибке или null, если сообщения нет.
    */
   @Nullable
   String getErrorDescription();
}
