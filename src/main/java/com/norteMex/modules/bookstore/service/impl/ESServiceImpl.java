/*
 * Keeps the Elasticsearch index "bookinfo_max" in step with BookBasics records, using each book's
 * record number as the document id. findBookById reads a document's JSON, and addBook builds a
 * trimmed ESBookDTO and creates or updates the document depending on whether that lookup came back
 * empty. syncBatchBookBasice runs every record from findAllByNotSync through addBook and marks
 * each one that succeeded. Every Elasticsearch call catches its exception, prints it and yields an
 * empty string, so callers can tell that a call failed only from an empty result.
 */
package com.norteMex.modules.bookstore.service.impl;

import co.elastic.clients.elasticsearch.ElasticsearchClient;
import co.elastic.clients.elasticsearch.core.CreateResponse;
import co.elastic.clients.elasticsearch.core.DeleteResponse;
import co.elastic.clients.elasticsearch.core.GetResponse;
import co.elastic.clients.elasticsearch.core.UpdateResponse;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.norteMex.modules.bookstore.domain.BookBasics;
import com.norteMex.modules.bookstore.repository.BookBasicsRepository;
import com.norteMex.modules.bookstore.service.ESService;
import com.norteMex.modules.bookstore.service.dto.ESBookDTO;
import com.norteMex.utils.StringUtils;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ESServiceImpl implements ESService {

    private final BookBasicsRepository bookBasicsRepository;

    @Autowired(required = false)
    @Qualifier("elasticsearchClient")
    private ElasticsearchClient elasticsearchClient;

    /**
     * Every get, create, update and delete in this class targets this single index.
     */
    private String esIndex = "bookinfo_max";

    @Override
    public String findBookById(String id) {
        // An empty string here means both "not found" and "lookup failed"; addBook treats either
        // one as absent.
        String returnStr = "";
        try {
            GetResponse<ObjectNode> getResp = elasticsearchClient.get(g -> g.index(esIndex).id(id), ObjectNode.class);
            if (getResp.found()) {
                ObjectNode json = getResp.source();
                returnStr = json.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnStr = "";
        }
        return returnStr;
    }

    @Transactional
    @Override
    public String addBook(BookBasics book) {
        String returnStr = "";
        // The record number becomes the document id, so one book always maps to the same document
        // across repeated syncs.
        String esId = book.getBookRecNo();
        ESBookDTO dto = new ESBookDTO();

        String bookName = StringUtils.isEmpty(book.getTitle()) ? "" : book.getTitle().trim();
        String author = StringUtils.isEmpty(book.getAuthor()) ? "" : book.getAuthor().trim();
        // Every occurrence of "出版社" is removed before trimming, so "ABC出版社 " becomes "ABC".
        String publisher = StringUtils.isEmpty(book.getPublisher()) ? "":book.getPublisher().replaceAll("出版社","").trim();

        dto.setIsbn(StringUtils.isEmpty(book.getIsbn()) ? "" : book.getIsbn().trim());//isbn
        dto.setCallno(StringUtils.isEmpty(book.getClassNo()) ? "" : book.getClassNo().trim());//中图分类号
        dto.setTitle(bookName);
        dto.setAuthor(author);
        dto.setPublisher(publisher);
        // The parts are joined with no separator: title "T", author "A" and publisher "P" give
        // info "TAP".
        dto.setInfo(bookName + author + publisher);

        //无es数据
        if (StringUtils.isEmpty(findBookById(esId))) {
            try {
                // The create path is also taken after a failed lookup; if the document does exist,
                // create throws and the method returns "".
                CreateResponse createResponse = elasticsearchClient
                        .create(c -> c.index(esIndex).id(esId).document(dto));
                returnStr = createResponse.id();
            } catch (Exception e) {
                e.printStackTrace();
                returnStr = "";
            }
        } else {
            try {
                // A doc update merges the DTO's fields into the stored document rather than
                // replacing it whole.
                UpdateResponse<ESBookDTO> updateResp = elasticsearchClient.update(u -> u
                        .index(esIndex).id(esId).doc(dto), ESBookDTO.class);
                returnStr = updateResp.id();
            } catch (Exception e) {
                e.printStackTrace();
                returnStr = "";
            }
        }

        return returnStr;
    }

    @Override
    public String delBook(String id) {
        String returnStr = "";

        try {
            DeleteResponse deleteResp = elasticsearchClient.delete(d -> d.index(esIndex).id(id));
            returnStr = deleteResp.id();
        } catch (Exception e) {
            e.printStackTrace();
            returnStr = "";
        }
        return returnStr;
    }

    @Override
    @Transactional
    public Integer syncBatchBookBasice() {
        // Only records not yet flagged as synced are loaded, so rerunning this method retries
        // earlier failures.
        List<BookBasics> bookBasics = bookBasicsRepository.findAllByNotSync();
        Integer syncOk = 0;
        for (BookBasics basics : bookBasics) {
            String returnStr = addBook(basics);

            // A non-empty id means the create or update went through; failed records keep their
            // flag and are counted out.
            if (!StringUtils.isEmpty(returnStr)) {
                basics.setEsState(true);
                // saveAndFlush writes each flag at once, inside the surrounding transaction.
                bookBasicsRepository.saveAndFlush(basics);
                syncOk++;
            }
        }

        // The count of records indexed in this run; 0 when nothing was pending.
        return syncOk;
    }

    public ESServiceImpl(final BookBasicsRepository bookBasicsRepository) {
        this.bookBasicsRepository = bookBasicsRepository;
    }
}
