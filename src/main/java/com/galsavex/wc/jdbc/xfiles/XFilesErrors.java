package com.galsavex.wc.jdbc.xfiles;

/**
 * Mantem a classe de erros do processamento do X-file.
 */
public interface XFilesErrors {
    
    /**
     * O erro generico, encapsulado por diversas implementacoes de erro, deste mecanismo.
     * O codigo gravado nos logs de erro indica uma falha generica no processamento.
     */
    public static final int XFILES_ERROR = 9300;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao de verificacao (has).
     */
    public static final int HAS_ERROR = 9301;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao para adicionar um arquivo.
     */
    public static final int ADD_FILE_ERROR = 9302;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao para adicionar um diretorio.
     */
    public static final int ADD_FOLDER_ERROR = 9303;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao para substituir conteudo de arquivo.
     */
    public static final int REPLACE_FILE_ERROR = 9304;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao para substituir conteudo de diteorio.
     */
    public static final int REPLACE_FOLDER_ERROR = 9305;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao para remover um registro.
     */
    public static final int REMOVE_ERROR = 9306;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao para recuperar um arquivo ou diretorio.
     */
    public static final int GET_ERROR = 9307;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa opercao para listar registros de determinado diretorio ou a hierarquia de uma raiz.
     */
    public static final int LIST_ERROR = 9308;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao em que um parametro deveria ser um identificador valido de descricao de arquivo, mas o identificador o identificador nao se refere a um descritor de arquivo.
     */
    public static final int NOT_DESCRIPTION_ID = 9309;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao em que um parametro deveria ser um identificador valido de arquivo, mas o identificador o identificador nao se refere a um arquivo.
     */
    public static final int NOT_FILE_ID = 9310;
    
    /**
     * O erro indicado por esta constante sera gravado sempre que uma excecao for sinalizada numa operacao em que um parametro deveria ser um identificador valido de diretorio raiz, mas nao se refere a tal parametro.
     */
    public static final int NOT_ROOT = 9311;

}
