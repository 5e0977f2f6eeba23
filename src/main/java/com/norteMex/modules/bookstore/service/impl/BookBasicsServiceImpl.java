/*
 * Manages book records (BookBasics) and their physical holdings (BookDetails). Most list and edit
 * methods resolve a fonds id from the logged-in username through the collection-location
 * repository. Text filters are turned into SQL LIKE patterns before they reach repository queries.
 * Book saves and deletes are mirrored into the search index through ESService after the database
 * write. Fast off-shelving clears each holding, writes a shelf log per holding, then recomputes
 * the counts and ratios of every shelf grid it touched, all in one transaction. Searches by fonds
 * code also write a query log, which is what the hot-search list reads.
 */
package com.norteMex.modules.bookstore.service.impl;

import cn.hutool.json.JSONObject;

import com.norteMex.modules.bookstore.domain.BookBasics;
import com.norteMex.modules.bookstore.domain.BookDetails;
import com.norteMex.modules.bookstore.domain.QuerySearchLog;
import com.norteMex.modules.bookstore.repository.BookBasicsRepository;
import com.norteMex.modules.bookstore.repository.BookDetailsRepository;
import com.norteMex.modules.bookstore.repository.CollectionLocationRepository;
import com.norteMex.modules.bookstore.repository.QuerySearchLogRepository;
import com.norteMex.modules.bookstore.service.BookBasicsService;
import com.norteMex.modules.bookstore.service.ESService;
import com.norteMex.modules.bookstore.service.dto.BookBasicsDTO;
import com.norteMex.modules.device.domain.BookShelfGrid;
import com.norteMex.modules.device.repository.BookShelfGridRepository;
import com.norteMex.modules.device.service.dto.BookDetailsDTO;
import com.norteMex.modules.stocktake.domain.UpDownShelfLog;
import com.norteMex.modules.stocktake.repository.StocktakeSettingRepository;
import com.norteMex.modules.stocktake.repository.UpDownShelfLogRepository;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class BookBasicsServiceImpl implements BookBasicsService {
    private final BookBasicsRepository bookBasicsRepository;
    private final BookDetailsRepository bookDetailsRepository;
    /**
     * Supplies the shelfMaxNum setting, which is the denominator of each grid's on-shelf ratio.
     */
    private final StocktakeSettingRepository stocktakeSettingRepository;

    // 馆藏地设置
    private final CollectionLocationRepository collectionLocationRepository;
    // 上下架日志
    private final UpDownShelfLogRepository upDownShelfLogRepository;
    // 书架格子
    private final BookShelfGridRepository bookShelfGridRepository;
    // 检索日志
    private final QuerySearchLogRepository querySearchLogRepository;

    /**
     * Called after each book save and delete so that the index follows the book table.
     */
    private final ESService esService;

    /**
     * 获取藏书总数
     *
     * @return
     */
    @Override
    public Integer initBookBasiceCount() {
         return bookBasicsRepository.countByAll();
    }

    /**
     * 获取藏书基本信息列表
     *
     * @param search
     * @param isbn
     * @param classNo
     * @param status
     * @param page
     * @return
     */
    @Override
    public Page<Map<String, Object>> initBookBasicsList(String search, String isbn, String classNo, Integer status, Pageable page) {
        // The fonds id of the logged-in user is passed to the query along with the filters.
        String username = SecurityUtils.getCurrentUser().getUsername();
        Integer fondsId = collectionLocationRepository.findFondsIdByUsername(username);
        // Blank filters become null so the query can treat them as absent. Others are wrapped for
        // a contains match, e.g. "978" becomes "%978%".
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        isbn = StringUtils.isEmpty(isbn) ? null : "%" + isbn + "%";
        classNo = StringUtils.isEmpty(classNo) ? null : "%" + classNo + "%";
        return bookBasicsRepository.initBookBasicsList(search, isbn, classNo, status, fondsId, page);
    }

    /**
     * 编辑图书信息
     *
     * @param dto
     * @return
     */
    @Transactional
    @Override
    public BookBasics editBookBasics(BookBasicsDTO dto) {
        // Starts as a new entity and is replaced by the stored one only when bookRecNo matches an
        // existing row.
        BookBasics bookBasics = new BookBasics();
        // Stays null when bookRecNo is empty. The save branch below reads it only after the
        // bookRecNo check, which short-circuits in that case.
        Optional<BookBasics> optional = null;

        // 没有bookRecNo时新增，否则按主键查找已有数据
        if(StringUtils.isEmpty(dto.getBookRecNo())){
            bookBasics.setIsbn(dto.getIsbn());
        }else{
            optional = bookBasicsRepository.findById(dto.getBookRecNo());
            if (optional.isPresent()){
                bookBasics = optional.get();
            }else{
                bookBasics.setIsbn(dto.getIsbn());
            }
        }

        // Every editable field is copied from the DTO whatever branch was taken, so null DTO
        // fields clear the stored values.
        bookBasics.setIsbn(dto.getIsbn());
        bookBasics.setTitle(dto.getTitle());
        bookBasics.setAuthor(dto.getAuthor());
        bookBasics.setPublisher(dto.getPublisher());
        bookBasics.setClassNo(dto.getClassNo());
        bookBasics.setBookCover(dto.getBookCover());

        // 主键不为空，但未查询到对应数据时用 save，其余情况用 saveAndFlush
        if(!StringUtils.isEmpty(dto.getBookRecNo()) && !optional.isPresent()){
            bookBasics = bookBasicsRepository.save(bookBasics);
        }else{
            bookBasics = bookBasicsRepository.saveAndFlush(bookBasics);
        }

        // 将图书信息存入索引库
        esService.addBook(bookBasics);

        return bookBasics;
    }

    /**
     * 删除图书信息
     *
     * @param bookRecNos
     * @return
     */
    @Transactional
    @Override
    public String delBookBasice(List<String> bookRecNos) {
        // Counts deleted books. The titles of books kept because they still have holdings are
        // collected in error.
        Integer ok = 0;
        List<String> error = new ArrayList<>();

        // Ids with no stored book are skipped and appear in neither the count nor the error list.
        for(String bookRecNo : bookRecNos){
            // 判断删除的图书下是否有馆藏信息，
            //      如果有，则无法删除
            //      如果没有，则可以删除
            Optional<BookBasics> optional = bookBasicsRepository.findById(bookRecNo);
            if(optional.isPresent()){
                BookBasics bookBasics = optional.get();
                Integer count = bookDetailsRepository.countByBookRecNo(bookRecNo);
                // Only books with zero holdings are deleted, and their index entries are removed
                // in the same pass.
                if(count == 0){
                    bookBasicsRepository.delete(bookBasics);
                    // 删除索引库数据
                    esService.delBook(bookRecNo);
                    ok++;
                }else{
                    error.add(bookBasics.getTitle());
                }
            }
        }

        // Example: two deleted and titles A and B refused gives "成功删除2条数据,其中A,B有馆藏信息，无法删除". With
        // no refusals the suffix is empty.
        String add = error.size() == 0 ? "" : ",其中"+error.stream().collect(Collectors.joining(","))+"有馆藏信息，无法删除";
        return "成功删除"+ok+"条数据" + add;
    }

    /**
     * 统计非索引的图书数
     *
     * @return
     */
    @Override
    public Integer countByNotESBookBasice() {
        return bookBasicsRepository.countByEsState(false);
    }

    /**
     * 根据ISBN获取图书基本信息
     *
     * @param isbn
     * @return
     */
    @Override
    public BookBasics getBookBasiceByISBN(String isbn) {
        // When several books share an ISBN, the first match is returned.
        return bookBasicsRepository.findFirstByIsbn(isbn);
    }

    /**
     * 图书列表
     *
     * @param search
     * @param barcode
     * @param isbn
     * @param isShelf
     * @param page
     * @return
     */
    @Override
    public Page<Map<String, Object>> initBookDetailsList(String search, String barcode, String isbn, Integer isShelf, Pageable page) {
        String username = SecurityUtils.getCurrentUser().getUsername();
        Integer fondsId = collectionLocationRepository.findFondsIdByUsername(username);
        // Same blank-to-null and %...% wrapping as the book list. isShelf is passed on unchanged.
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        barcode = StringUtils.isEmpty(barcode) ? null : "%" + barcode + "%";
        isbn = StringUtils.isEmpty(isbn) ? null : "%" + isbn + "%";
        return bookDetailsRepository.initBookDetailsList(search, barcode, isbn, isShelf, fondsId, page);
    }

    /**
     * 编辑藏书数据
     *
     * @param dto
     * @return
     */
    @Transactional
    @Override
    public BookDetails editBookDetails(BookDetailsDTO dto) {
        // Builds a new holding unless dto.id is given. In that case the stored row is loaded, and
        // Optional.get throws NoSuchElementException if it is absent.
        BookDetails bookDetails = new BookDetails();
        String username = SecurityUtils.getCurrentUser().getUsername();
        if(!StringUtils.isEmpty(dto.getId())){
            bookDetails = bookDetailsRepository.findById(dto.getId()).get();
        }
        // Links the holding to the first book with the DTO's ISBN. Title, author, publisher and
        // cover are taken from that book record rather than from the DTO.
        BookBasics bookBasics = bookBasicsRepository.findFirstByIsbn(dto.getIsbn());
        bookDetails.setBookRecNo(bookBasics.getBookRecNo());
        bookDetails.setIsbn(dto.getIsbn());
        bookDetails.setCollectionName(dto.getCollectionName());
        bookDetails.setSortmark(dto.getSortmark());

        bookDetails.setBookName(bookBasics.getTitle());
        bookDetails.setBookAuthor(bookBasics.getAuthor());
        bookDetails.setBookPublish(bookBasics.getPublisher());
        bookDetails.setBookCover(bookBasics.getBookCover());
        // The fonds is reassigned from the editing user on every save, including edits of existing
        // holdings.
        bookDetails.setFondsId(collectionLocationRepository.findFondsIdByUsername(username));
        bookDetails.setBarcode(dto.getBarcode());

        // 当地址不相等时，修改盘点类型为1
        String oldLocation = bookDetails.getActualLocation();
        String newLocation = dto.getActualLocation();
        oldLocation = StringUtils.isEmpty(oldLocation) ? "" : oldLocation;
        // Null and empty are treated alike. Null old with "" new counts as unchanged, while "A-01"
        // to "A-02" sets checkType to 1.
        newLocation = StringUtils.isEmpty(newLocation) ? "" : newLocation;

        if(!newLocation.equals(oldLocation)){
            bookDetails.setCheckType(1);
        }

        // Stores the raw DTO value, so the normalisation above affects only the comparison.
        bookDetails.setActualLocation(dto.getActualLocation());
        bookDetails.setActualShelfId(dto.getActualShelfId());

        return bookDetailsRepository.saveAndFlush(bookDetails);
    }

    /**
     * 删除藏书数据
     *
     * @param ids
     * @return
     */
    @Transactional
    @Override
    public String delBookDetails(List<String> ids) {
        // The reported count is ids.size(), not the number of rows actually found.
        for(String id : ids){
            bookDetailsRepository.deleteById(id);
        }
        return "成功删除"+ids.size()+"条图书馆藏数据";
    }

    /**
     * 导出藏书数据
     *
     * @param ids
     * @return
     */
    @Override
    public List<Map<String, Object>> exportBookDetailsByIds(List<String> ids) {
        return bookDetailsRepository.exportBookDetailsByIds(ids);
    }

    /**
     * 检索图书列表
     *
     * @param search
     * @param status
     * @param page
     * @return
     */
    @Override
    public Page<Map<String, Object>> initBookDetailsSearch(String search, Integer status, Pageable page) {
        String username = SecurityUtils.getCurrentUser().getUsername();
        Integer fondsId = collectionLocationRepository.findFondsIdByUsername(username);
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        // fondsId comes first here, unlike the argument order of the other list queries.
        return bookDetailsRepository.initBookDetailsSearch(fondsId, search, status, page);
    }

    /**
     * 检索在架图书
     *
     * @param id
     * @return
     */
    @Override
    public Map<String, Object> initBookDetailsSearchInto(String id) {
        return bookDetailsRepository.initBookDetailsSearchInto(id);
    }

    /**
     * 快速下架
     *
     * @param ids
     * @return
     */
    @Transactional
    @Override
    public Integer fastDownShelf(List<String> ids) {
        // 需要重新计算统计的书架地址集合，全宗号取第一条记录的全宗
        Set<String> actualLocations = new HashSet<>();
        // Taken from the first holding found and then used to recount every grid, so all ids are
        // expected to belong to one fonds.
        Integer fondsId = null;

        // 1. 下架图书并记录日志
        for(String id : ids){
            Optional<BookDetails> optional = bookDetailsRepository.findById(id);
            if(optional.isPresent()){
                BookDetails bookDetails = optional.get();
                // A holding with no location is already off shelf and has no grid to recount.
                if (bookDetails.getActualLocation() != null) {
                    actualLocations.add(bookDetails.getActualLocation());
                }
                fondsId = fondsId == null ? bookDetails.getFondsId() : fondsId;

                // 记录上下架日志
                UpDownShelfLog log = new UpDownShelfLog();
                log.setFondsId(bookDetails.getFondsId());
                log.setUdType(2);       // 操作类型
                log.setUdWay(2);        // 操作方式
                log.setBookRecNo(bookDetails.getBookRecNo());
                log.setBookName(bookDetails.getBookName());
                log.setSortmark(bookDetails.getSortmark());
                log.setBarcode(bookDetails.getBarcode());
                log.setActualLocation(bookDetails.getActualLocation());
                upDownShelfLogRepository.saveAndFlush(log);

                // Clearing the location and shelf id takes the holding off shelf. Its order resets
                // to 0 and both correction flags to false.
                bookDetails.setActualShelfId(null);             // 实际书架ID
                bookDetails.setActualLocation(null);            // 实际地址
                bookDetails.setCheckType(1);                    // 盘点类型
                bookDetails.setShelfOrder(0);                   // 在架次序
                bookDetails.setCorrectShelf(false);             // 是否纠架
                bookDetails.setCorrectOrder(false);             // 是否纠序
                // Flushed per holding so that the count queries in step 2 see the cleared
                // locations.
                bookDetailsRepository.saveAndFlush(bookDetails);
            }
        }

        // 2. 校正书架统计数据,查出书架最大容量
        Integer maxNum = Integer.parseInt(stocktakeSettingRepository.getByCode("shelfMaxNum"));

        // Each distinct former location is recounted once, since the set drops duplicates.
        for(String actualLocation : actualLocations){
            // The grid must exist for this fonds and location, because its setters are called
            // without a null check.
            BookShelfGrid grid = bookShelfGridRepository.findByFondsIdAndActualLocation(fondsId, actualLocation);

            // These counts are read after the holdings above were cleared, so they exclude the
            // books just taken down.
            Integer countNum = bookDetailsRepository.findCountByFondsIdAndActualLocation(fondsId, actualLocation);
            Integer errorShelfNum = bookDetailsRepository.findErrorShelfNumByFondsIdAndActualLocation(fondsId, actualLocation);
            Integer errorOrderNum = bookDetailsRepository.findErrorOrderNumByFondsIdAndActualLocation(fondsId, actualLocation);


            grid.setOnShelfNum(countNum);                                                                   // 在架数
            grid.setErrorShelfNum(errorShelfNum);                                                           // 错架数
            grid.setErrorOrderNum(errorOrderNum);                                                           // 错序数

            // 计算占比
            BigDecimal onShelfProbo = countNum == 0 ? new BigDecimal(0) : new BigDecimal(countNum).divide(new BigDecimal(maxNum), 6, BigDecimal.ROUND_HALF_UP);
            BigDecimal ErrorShelfProbo = errorShelfNum == 0 ? new BigDecimal(0) : new BigDecimal(errorShelfNum).divide(new BigDecimal(countNum), 6, BigDecimal.ROUND_HALF_UP);
            BigDecimal ErrorOrderProbo = errorOrderNum == 0 ? new BigDecimal(0) : new BigDecimal(errorOrderNum).divide(new BigDecimal(countNum), 6, BigDecimal.ROUND_HALF_UP);

            grid.setOnShelfProbo(onShelfProbo);
            grid.setErrorShelfProbo(ErrorShelfProbo);
            grid.setErrorOrderProbo(ErrorOrderProbo);

            bookShelfGridRepository.saveAndFlush(grid);
        }

        // Returns the number of ids requested, including ids that had no stored holding.
        return ids.size();
    }

    /**
     * 管理端 复杂检索框（记录检索日志）
     * @param fondsCode 全宗代码
     * @param search    检索词（可空）
     * @param page      分页
     * @return
     */
    @Transactional
    @Override
    public Page<BookBasics> findBooksByQuery(String fondsCode, String search, Pageable page) {
        // Trimmed and wrapped for a contains match, e.g. " java " becomes "%java%". Empty input
        // gives null.
        String qSearch = StringUtils.isEmpty(search) ? null : "%" + search.trim() + "%";

        // 记录检索日志
        if (StringUtils.isNotBlank(search)) {
            QuerySearchLog log = new QuerySearchLog();
            log.setFondsCode(fondsCode);
            log.setSearch(search.trim());
            querySearchLogRepository.save(log);
        }

        return bookBasicsRepository.findBooksByQuery(qSearch, page);
    }

    /**
     * 热搜（从检索日志读取，按全宗过滤）
     * @param fondsCode 全宗代码
     * @param limit     条数（为空或为0时默认 5）
     * @return 检索词列表（Top N）
     */
    @Override
    public List<String> findHotSearch(String fondsCode, Integer limit) {
        // Null or 0 becomes 5. Any other value, including a negative one, is passed on as given.
        limit = (limit == null || limit == 0) ? 5 : limit;
        return querySearchLogRepository.findHotSearch(fondsCode, limit);
    }

    /**
     * 通过图书记录号获取图书基本信息和馆藏列表
     *
     * @param bookRecNo
     * @return
     */
    @Override
    public Object getBookDetaisByBookRecNo(String bookRecNo) {
        // Returns the book and its holdings in one hutool JSONObject under the keys bookBasics and
        // bookDetailsList. findById().get() throws NoSuchElementException for an unknown
        // bookRecNo.
        JSONObject json = new JSONObject();
        BookBasics bookBasics = bookBasicsRepository.findById(bookRecNo).get();
        List<Map<String, Object>> bookDetailsList = bookDetailsRepository.findAllByBookRecNo(bookRecNo);
        json.put("bookBasics", bookBasics);
        json.put("bookDetailsList", bookDetailsList);
        return json;
    }
}
