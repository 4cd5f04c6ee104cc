package com.galsavex.wc.jdbc.importexport.shapefile;

/**
 * Mantem a classe de erros do processamento de arquivos shapefile.
 */
public interface ShapefileErrors {
   
   /**
    * O erro generico, encapsulado por diversas implementacoes de erro, deste mecanismo, 
    * sera gravado com o codigo de erro desta constante sempre que uma excecao for sinalizada numa operacao de importacao de um arquivo shapefile.
    */
   public static final int IMPORT_SHAPEFILE = 12000;
   
   /**
    * O erro generico, encapsulado por diversas implementacoes de erro, deste mecanismo, 
    * sera gravado com o codigo de erro desta constante sempre que uma excecao for sinalizada numa operacao de exportacao no formato DE VETOR (LAYER) para arquivo shapefile.
    */
   public static final int EXPORT_SHAPEFILE = 12001;
   
   /**
    * O erro indica que o tipo de representacao gravada no arquivo shapefile nao eh suportado por este mecanismo.
    */
   public static final int UNSUPPORTED_FILE_CODE = 12002;
   
   /**
    * O erro indica que o tipo da geometria gravada no arquivo shapefile eh desconhecida, ou seja, nao processada por este mecanismo.
    */
   public static final int UNKNOWN_PRIMITIVE_TYPE = 12004;
   
   /**
    * O erro indica que o fluxo de escrita de um arquivo shapefile requereu um tipo especial de geometria (ponto, linha, regiao, imagem), mas o conteudo apresentou um outro tipo.
    */
   public static final int EXPECTED_PRIMITIVE_TYPE = 12005;
   
   /**
    * O erro indica que o conteudo de um geo objeto possui um primitivo cuja geometria nao eh suportada pelo fluxo deste mecanismo.
    */
   public static final int UNSUPPORTED_PRIMITIVE_TYPE = 12006;

}
