/*
 * Manages library bookshelves and their grid positions (face, section, level), passing lists and
 * lookups to repository queries. editBookShelf saves a shelf and, only when it is new, generates
 * one grid record per face, section and level. Later edits change only the shelf's type, level
 * order, rule and error-judge fields, so the grid layout fixed at creation stays in step with the
 * shelf. Several methods look up the current user's fonds id through the floor repository and use
 * it to tag new shelves, filter the grid search and find books in fastDownShelf. Every writing
 * method is transactional, so its shelf, grid, book and log changes commit or roll back together.
 */
package com.norteMex.modules.device.service.impl;

import com.norteMex.modules.bookstore.domain.BookDetails;
import com.norteMex.modules.bookstore.repository.BookDetailsRepository;
import com.norteMex.modules.device.domain.BookShelf;
import com.norteMex.modules.device.domain.BookShelfGrid;
import com.norteMex.modules.device.domain.LibraryRegion;
import com.norteMex.modules.device.repository.BookShelfGridRepository;
import com.norteMex.modules.device.repository.BookShelfRepository;
import com.norteMex.modules.device.repository.LibraryFloorRepository;
import com.norteMex.modules.device.repository.LibraryRegionRepository;
import com.norteMex.modules.device.service.BookShelfService;
import com.norteMex.modules.device.service.dto.BookShelfDTO;
import com.norteMex.modules.stocktake.domain.UpDownShelfLog;
import com.norteMex.modules.stocktake.repository.UpDownShelfLogRepository;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 书架管理
 */
@Service
public class BookShelfServiceImpl implements BookShelfService {

    /**
     * Repositories injected through the constructor at the end of the class; the service holds no
     * other state.
     */
    private final BookShelfRepository bookShelfRepository;
    private final BookShelfGridRepository bookShelfGridRepository;
    private final LibraryFloorRepository libraryFloorRepository;
    private final LibraryRegionRepository libraryRegionRepository;
    private final BookDetailsRepository bookDetailsRepository;
    private final UpDownShelfLogRepository upDownShelfLogRepository;

    @Override
    public Page<Map<String, Object>> initBookShelfList(String floorId, String regionId, String search, Pageable page){
        // An empty search becomes null; any other text is wrapped in % wildcards for a
        // contains-style LIKE match, e.g. "A3" becomes "%A3%".
        search = StringUtils.isEmpty(search) ? null :"%"+search+"%";
        return bookShelfRepository.initBookShelfList(floorId, regionId, search, page);
    }

    @Override
    @Transactional
    public BookShelf editBookShelf(BookShelfDTO dto){
        BookShelf bookShelf = new BookShelf();
        //获取当前用户或法人
        String username = SecurityUtils.getCurrentUsername();
        // Looked up on every call but stored only on new shelves; an edit keeps the shelf's
        // existing fonds id.
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // A blank id means create; otherwise the stored shelf is updated.
        boolean isadd = StringUtils.isEmpty(dto.getId());
        if(!isadd){//修改图书架
            // An id that matches no row yields an empty shelf, which the save below then inserts
            // with only the four shared fields set.
            bookShelf = bookShelfRepository.findById(dto.getId()).orElseGet(BookShelf::new);
            // When the level rule changes, each existing grid of the shelf gets its order flag set
            // to whether the new rule is 1, the same value new grids receive.
            if(bookShelf.getShelfRule() != dto.getShelfRule()){//书架库位规则发生了改变
                bookShelfGridRepository.updateIsOrder(bookShelf.getId(), dto.getShelfRule()==1);

            }
        }else{//新增图书架
            // Location and layout fields are set only on creation, because the grid records
            // generated below are built from them and are not regenerated on edit.
            bookShelf.setFondsId(fondsId);
            bookShelf.setFloorId(dto.getFloorId());
            bookShelf.setRegionId(dto.getRegionId());
            bookShelf.setRowType(dto.getRowType());
            bookShelf.setToward(dto.getToward());
            bookShelf.setShelfRow(dto.getShelfRow());
            bookShelf.setShelfName(dto.getShelfName());
            bookShelf.setShelfShelf(dto.getShelfShelf());
            bookShelf.setShelfFloor(dto.getShelfFloor());
            bookShelf.setStartShelf(dto.getStartShelf());
        }
        // These four fields are the only ones an edit can change.
        bookShelf.setShelfType(dto.getShelfType());
        bookShelf.setFloorType(dto.getFloorType());
        bookShelf.setShelfRule(dto.getShelfRule());
        bookShelf.setShelfErrorJudge(dto.getShelfErrorJudge());

        // Flushing assigns the generated id now, and each new grid needs it as its shelf id.
        bookShelf = bookShelfRepository.saveAndFlush(bookShelf);

        if(isadd) {
            //构造图书架位
            LibraryRegion libraryRegion = libraryRegionRepository.findById(bookShelf.getRegionId()).get();
            String bookShelfId = bookShelf.getId();
            String regionCode = libraryRegion.getRegionCode();
            String gridRow = bookShelf.getShelfRow();
            List<Integer> addTowards = new ArrayList<>();
            // Row type 2 builds grids for both faces 1 and 2; any other row type builds only the
            // face given by toward.
            if (bookShelf.getRowType()==2) {//双面都要维护
                addTowards.add(1);
                addTowards.add(2);
            }else{
                addTowards.add(bookShelf.getToward());
            }
            Integer shelfFloor = bookShelf.getShelfFloor();
            List<BookShelfGrid> bookShelfGridList = new ArrayList<>();
            for(Integer addToward : addTowards) {
                Integer startShelf = bookShelf.getStartShelf();
                // Sections are numbered consecutively, e.g. startShelf 3 with shelfShelf 4 gives
                // sections 3 through 6.
                Integer endShelf = startShelf+bookShelf.getShelfShelf()-1;
                while (startShelf<=endShelf) {
                    Integer shelfLength = (startShelf+"").length();
                    // Single-digit sections are padded to two characters, so 5 becomes "05" while
                    // 12 stays "12", which keeps sections 0 to 99 the same width in names and
                    // codes.
                    String gridShelf = shelfLength==1 ? "0"+startShelf : startShelf+"";
                    // Levels run from 1 to shelfFloor, so a shelf with 2 faces, 4 sections and 5
                    // levels yields 40 grids.
                    for (int i = 1; i <= shelfFloor; i++) {
                        BookShelfGrid bookShelfGrid = new BookShelfGrid();
                        bookShelfGrid.setShelfId(bookShelfId);
                        bookShelfGrid.setRegionCode(regionCode);
                        bookShelfGrid.setGridRow(gridRow);
                        bookShelfGrid.setToward(addToward);
                        bookShelfGrid.setGridShelf(gridShelf);
                        bookShelfGrid.setGridFloor(i+"");
                        String cToward = addToward==1 ? "A面" : "B面";
                        // With region code R, row 03, face 1, section 05 and level 2, the name
                        // reads R区03排A面05架2层 and the code below reads R031052.
                        bookShelfGrid.setGridName(regionCode+"区"+gridRow+"排"+cToward+gridShelf+"架"+i+"层");
                        bookShelfGrid.setGridCode(regionCode+gridRow+addToward+gridShelf+i);
                        bookShelfGrid.setIsOrder(dto.getShelfRule()==1);
                        bookShelfGrid.setIsCheck(true);
                        // Counters and ratios start at zero, the same values fastDownShelf resets
                        // them to.
                        bookShelfGrid.setOnShelfNum(0);
                        bookShelfGrid.setErrorShelfNum(0);
                        bookShelfGrid.setErrorOrderNum(0);
                        bookShelfGrid.setOnShelfProbo(new BigDecimal(0.0));
                        bookShelfGrid.setErrorShelfProbo(new BigDecimal(0.0));
                        bookShelfGrid.setErrorOrderProbo(new BigDecimal(0.0));
                        bookShelfGridList.add(bookShelfGrid);
                    }
                    startShelf++;
                }
            }
            // Nothing is saved when shelfShelf or shelfFloor is zero or less, since the loops then
            // add no grids.
            if(bookShelfGridList.size()>0){
                bookShelfGridRepository.saveAll(bookShelfGridList);
            }
        }

        return bookShelf;
    }

    @Override
    public BookShelf getBookShelfDetails(String id){
        // Returns an empty shelf instead of null when the id is unknown.
        return bookShelfRepository.findById(id).orElseGet(BookShelf::new);
    }

    @Override
    public List<Map<String, Object>> getShelfAllByRegionId(String regionId){
        return bookShelfRepository.getShelfAllByRegionId(regionId);
    }

    @Override
    public List<Map<String, Object>> getShelfGridAllByShelfId(String shelfId){
        // Passes null as the second filter argument of the repository query.
        return bookShelfGridRepository.getShelfGridAllByShelfId(shelfId, null);
    }

    @Override
    public List<Map<String, Object>> getShelfGridAllByShelfIdText(String shelfId, Integer toward){
        return bookShelfGridRepository.getShelfGridAllByShelfIdText(shelfId, toward);
    }

    @Override
    @Transactional
    public BookShelf saveBookShelfSignPoint(String id, String signPoint){
        // An unknown id inserts a new shelf holding only the sign point.
        BookShelf bookShelf = bookShelfRepository.findById(id).orElseGet(BookShelf::new);
        bookShelf.setSignPoint(signPoint);
        return bookShelfRepository.saveAndFlush(bookShelf);
    }

    @Override
    @Transactional
    public String delBookShelf(List<String> ids) {
        String result = "";
        Integer delcount = 0;
        for(String id : ids) {//判断是否有图书位于当前图书架
            // A shelf is deleted together with its grids only when no book references it; the
            // others are skipped and reported in the message.
            Integer bookCount = bookDetailsRepository.countByShelfId(id);
            if(bookCount==0) {
                bookShelfRepository.deleteById(id);
                bookShelfGridRepository.deleteByShelfId(id);
                delcount++;
            }
        }
        result = "成功删除"+delcount+"个书架数据";
        // E.g. three ids, one of whose shelves still holds books, give
        // 成功删除2个书架数据，其中1条数据下存在图书信息无法删除.
        if(delcount<ids.size()) result+= "，其中"+(ids.size()-delcount)+"条数据下存在图书信息无法删除";
        return result;
    }

    @Override
    public boolean checkShelfOnly(String shelfId, String regionId, String shelfRow, Integer toward) {
        boolean isok = true;
        // A non-blank shelf id means an existing shelf is being edited, which passes without any
        // check.
        if(!StringUtils.isEmpty(shelfId)) return isok;
        // Only the first shelf matching the region, row and face is compared.
        BookShelf bookShelf = bookShelfRepository.findFirstByRegionIdAndShelfRowAndToward(regionId, shelfRow, toward);
        if(bookShelf != null){
            List<Integer> gridShelfs = new ArrayList<>();
            // The sections run from startShelf for shelfShelf sections, as the add builds them.
            for (int i = bookShelf.getStartShelf(); i < bookShelf.getStartShelf() + bookShelf.getShelfShelf(); i++) gridShelfs.add(i);
            // A stored shelf with no sections (shelfShelf zero or less) is reported as a clash.
            if(gridShelfs.size()==0) return false;
            Integer count = bookShelfGridRepository.countByShelfIdAndTowardAndGridShelfs(bookShelf.getId(), toward, gridShelfs);
            // Any existing grid on that face within those sections makes the new shelf a
            // duplicate.
            if(count>0) isok = false;
        }
        return isok;
    }

    @Override
    public List<Map<String, Object>> initShelfGridByShelfId(String shelfId, Integer toward) {
        return bookShelfGridRepository.initShelfGridByShelfId(shelfId, toward);
    }

    @Override
    public List<Map<String, Object>> getShelfGridByShelfIdAndGridShelf(String shelfId, Integer toward, String gridShelf, Integer floorType) {
        // Level order 1 lists the section's grids in ascending order; any other value lists them
        // in descending order.
        if(floorType==1){
            return bookShelfGridRepository.getShelfGridByShelfIdAndGridShelfAsc(shelfId, toward, gridShelf);
        }else{
            return bookShelfGridRepository.getShelfGridByShelfIdAndGridShelfDesc(shelfId, toward, gridShelf);
        }
    }

    @Override
    public BookShelfGrid getShelfGridByGridId(String gridId) {
        return bookShelfGridRepository.findById(gridId).orElseGet(BookShelfGrid::new);
    }

    @Override
    @Transactional
    public BookShelfGrid editSortmarkByGrid(String id, String startSortmark, String endSortmark) {
        // An unknown id inserts a new grid that carries only the sortmark fields;
        // changeCheckByGrid and changeOrderByGrid behave the same way.
        BookShelfGrid bookShelfGrid = bookShelfGridRepository.findById(id).orElseGet(BookShelfGrid::new);
        // Unicode punctuation is stripped, and the characters before the first ASCII digit (codes
        // 48 to 57) form the book class, e.g. "TP311.1/23" becomes "TP311123" and gives "TP".
        char[] chars = startSortmark.replaceAll("\\pP","").toCharArray();
        String bookclass = "";
        for (char c : chars) {
            if (c>=48&&c<=57) {
                break;
            }
            bookclass += c;
        }
        String startSortmarkAbbr = startSortmark.replaceAll("[^[0-9]\\.]","");
        String endSortmarkAbbr = endSortmark.replaceAll("[^[0-9]\\.]","");
        bookShelfGrid.setBookClass(bookclass);
        bookShelfGrid.setStartSortmark(startSortmark);
        bookShelfGrid.setStartSortmarkAbbr(startSortmarkAbbr);
        bookShelfGrid.setEndSortmark(endSortmark);
        bookShelfGrid.setEndSortmarkAbbr(endSortmarkAbbr);
        return bookShelfGridRepository.saveAndFlush(bookShelfGrid);
    }

    @Override
    @Transactional
    public BookShelfGrid changeCheckByGrid(String id, boolean isCheck) {
        BookShelfGrid bookShelfGrid = bookShelfGridRepository.findById(id).orElseGet(BookShelfGrid::new);
        bookShelfGrid.setIsCheck(isCheck);
        return bookShelfGridRepository.saveAndFlush(bookShelfGrid);
    }

    @Override
    @Transactional
    public BookShelfGrid changeOrderByGrid(String id, boolean isOrder) {
        BookShelfGrid bookShelfGrid = bookShelfGridRepository.findById(id).orElseGet(BookShelfGrid::new);
        bookShelfGrid.setIsOrder(isOrder);
        return bookShelfGridRepository.saveAndFlush(bookShelfGrid);
    }

    @Override
    public List<Map<String, Object>> exportShelfGridLabel(String shelfId, Integer toward) {
        return bookShelfGridRepository.exportShelfGridLabel(shelfId, toward);
    }

    @Override
    public Page<Map<String, Object>> initShelfGridSearch(String floorId, String regionId, String search, Pageable page) {
        // The current user's fonds id is passed as the fonds filter of the grid search.
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        // Blank floor and region ids become null, like the blank search text.
        floorId = StringUtils.isEmpty(floorId) ? null : floorId;
        regionId = StringUtils.isEmpty(regionId) ? null : regionId;
        search = StringUtils.isEmpty(search) ? null :"%"+search+"%";
        return bookShelfGridRepository.initShelfGridSearch(fondsId, floorId, regionId, search, page);
    }

    @Override
    @Transactional
    public Integer fastDownShelf(List<String> ids) {
        String username = SecurityUtils.getCurrentUsername();
        Integer fondsId = libraryFloorRepository.findFondsIdByUsername(username);
        int count=0;
        for(String id : ids){
            // Ids without a grid are skipped and add nothing to the returned count.
            Optional<BookShelfGrid> optional = bookShelfGridRepository.findById(id);
            if(optional.isPresent()){
                BookShelfGrid grid = optional.get();
                // The grid's counters and ratios go back to zero before its books are taken down.
                grid.setOnShelfNum(0);
                grid.setErrorShelfNum(0);
                grid.setErrorOrderNum(0);
                grid.setOnShelfProbo(new BigDecimal(0.0));
                grid.setErrorShelfProbo(new BigDecimal(0.0));
                grid.setErrorOrderProbo(new BigDecimal(0.0));
                grid = bookShelfGridRepository.saveAndFlush(grid);

                // Books are matched by the grid code stored as their actual location within the
                // user's fonds; the returned count is the number of books, not grids.
                List<BookDetails> bookDetailsList = bookDetailsRepository.findAllByActualLocation(fondsId, grid.getGridCode());
                count+=bookDetailsList.size();
                for(BookDetails bookDetails : bookDetailsList){
                    // The log is written before the book's location is cleared, because it copies
                    // actualLocation from the book.
                    UpDownShelfLog log = new UpDownShelfLog();
                    log.setFondsId(bookDetails.getFondsId());
                    log.setUdType(2);
                    log.setUdWay(2);
                    log.setBookRecNo(bookDetails.getBookRecNo());
                    log.setBookName(bookDetails.getBookName());
                    log.setSortmark(bookDetails.getSortmark());
                    log.setBarcode(bookDetails.getBarcode());
                    log.setActualLocation(bookDetails.getActualLocation());
                    upDownShelfLogRepository.saveAndFlush(log);

                    // The book loses its shelf and location, its check type becomes 1, and its
                    // shelf and order flags and shelf order are reset.
                    bookDetails.setActualShelfId(null);
                    bookDetails.setActualLocation(null);
                    bookDetails.setCheckType(1);
                    bookDetails.setCorrectShelf(false);
                    bookDetails.setCorrectOrder(false);
                    bookDetails.setShelfOrder(0);
                    bookDetailsRepository.saveAndFlush(bookDetails);
                }
            }
        }
        return count;
    }

    /**
     * Spring injects all six repositories through this single constructor.
     */
    public BookShelfServiceImpl(final BookShelfRepository bookShelfRepository, final BookShelfGridRepository bookShelfGridRepository, final LibraryFloorRepository libraryFloorRepository, final LibraryRegionRepository libraryRegionRepository, final BookDetailsRepository bookDetailsRepository, final UpDownShelfLogRepository upDownShelfLogRepository) {
        this.bookShelfRepository = bookShelfRepository;
        this.bookShelfGridRepository = bookShelfGridRepository;
        this.libraryFloorRepository = libraryFloorRepository;
        this.libraryRegionRepository = libraryRegionRepository;
        this.bookDetailsRepository = bookDetailsRepository;
        this.upDownShelfLogRepository = upDownShelfLogRepository;
    }
}
