/*
 * Manages device records (with network address, stream and login fields) and their binding to
 * shelf grids: listing, creating, editing and deleting devices, and building a nested fonds,
 * floor, region and shelf tree for choosing grids. Bindings are read and written through the grid
 * repository, so binding, unbinding and device deletion all go through it. Filters are normalised
 * the same way throughout: blank text becomes null, and search text is wrapped in % wildcards.
 * Writing methods are transactional, so grid and device changes commit together.
 */
package com.norteMex.modules.device.service.impl;

import com.norteMex.modules.device.domain.DeviceInfo;
import com.norteMex.modules.device.domain.LibraryRegion;
import com.norteMex.modules.device.repository.BookShelfGridRepository;
import com.norteMex.modules.device.repository.BookShelfRepository;
import com.norteMex.modules.device.repository.DeviceInfoRepository;
import com.norteMex.modules.device.repository.LibraryFloorRepository;
import com.norteMex.modules.device.repository.LibraryRegionRepository;
import com.norteMex.modules.device.service.DeviceInfoService;
import com.norteMex.modules.device.service.dto.DeviceInfoDTO;
import com.norteMex.utils.BeanToMapConverter;
import com.norteMex.utils.SecurityUtils;
import com.norteMex.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 设备管理
 */
@Service
public class DeviceInfoServiceImpl implements DeviceInfoService {

    /**
     * Repositories injected through the constructor at the end of the class.
     */
    private final DeviceInfoRepository deviceInfoRepository;
    private final LibraryFloorRepository libraryFloorRepository;
    private final LibraryRegionRepository libraryRegionRepository;
    private final BookShelfRepository bookShelfRepository;
    private final BookShelfGridRepository bookShelfGridRepository;

    @Override
    public Page<Map<String, Object>> initDeviceInfoList(Integer fondsId, String floorId, String regionId,
                                                        Integer deviceType, String search, Pageable page) {
        // Blank ids become null, and search text is wrapped for a LIKE match, e.g. "cam" becomes
        // "%cam%".
        floorId = StringUtils.isEmpty(floorId) ? null : floorId;
        regionId = StringUtils.isEmpty(regionId) ? null : regionId;
        search = StringUtils.isEmpty(search) ? null :"%"+search+"%";
        return deviceInfoRepository.initDeviceInfoList(fondsId, floorId, regionId, deviceType, search, page);
    }

    @Override
    public DeviceInfo getDeviceById(String deviceId){
        // Returns an empty device instead of null when the id is unknown.
        return deviceInfoRepository.findById(deviceId).orElseGet(DeviceInfo::new);
    }

    @Override
    @Transactional
    public DeviceInfo editDeviceInfo(DeviceInfoDTO dto){
        DeviceInfo deviceInfo = new DeviceInfo();
        // A blank id creates a device; otherwise the stored one is updated, and an unknown id
        // inserts a fresh record without a device state.
        if(!StringUtils.isEmpty(dto.getId())){//修改设备信息
            deviceInfo = deviceInfoRepository.findById(dto.getId()).orElseGet(DeviceInfo::new);
        }else{//新增设备信息
            // New devices start in state 1; fonds, location and type are set only here, so an edit
            // cannot move a device or change its type.
            deviceInfo.setDeviceState(1);
            deviceInfo.setFondsId(dto.getFondsId());
            deviceInfo.setFloorId(dto.getFloorId());
            deviceInfo.setRegionId(dto.getRegionId());
            deviceInfo.setDeviceType(dto.getDeviceType());
        }
        // Name, code, network, login and remark fields are overwritten on both paths, even when
        // the dto holds null.
        deviceInfo.setDeviceName(dto.getDeviceName());
        deviceInfo.setDeviveCode(dto.getDeviveCode());
        deviceInfo.setDeviceBrand(dto.getDeviceBrand());
        deviceInfo.setIpv4(dto.getIpv4());
        deviceInfo.setRtsp(dto.getRtsp());
        deviceInfo.setAccount(dto.getAccount());
        deviceInfo.setPassword(dto.getPassword());
        deviceInfo.setRemarks(dto.getRemarks());

        return deviceInfoRepository.saveAndFlush(deviceInfo);
    }

    @Override
    public Object getRegionTree(){
        //获取当前用户或法人
        String username = SecurityUtils.getCurrentUsername();
        Map<String, Object> fonds = new HashMap<>();
        // Results are copied into new HashMaps so that keys such as floors, regions and bookShelf
        // can be added without changing the maps the repositories returned.
        fonds.putAll(deviceInfoRepository.findFondsByUsername(username));
        List<Map<String, Object>> floors = libraryFloorRepository.getLibraryFloorListAll(null, username);
        List<Map<String, Object>> addFloors = new ArrayList<>();
        for(int i=0; i<floors.size(); i++){
            Map<String, Object> floor = new HashMap<>();
            floor.putAll(floors.get(i));

            List<Map<String, Object>> addRegions = new ArrayList<>();
            // One region query runs per floor and one shelf query per region, so the number of
            // queries grows with the size of the tree.
            List<LibraryRegion> regions = libraryRegionRepository.getRegionAllByFloor(floor.get("id")+"");
            for(LibraryRegion region : regions){
                Map<String, Object> map = new HashMap<>();
                map.putAll(BeanToMapConverter.convertToMap(region));
                List<Map<String, Object>> bookShelf = bookShelfRepository.getShelfAllByRegionId(region.getId());
                map.put("bookShelf",bookShelf);
                addRegions.add(map);
            }
            floor.put("regions",addRegions);
            addFloors.add(floor);
        }
        fonds.put("floors",addFloors);
        return fonds;
    }

    @Override
    public List<Map<String, Object>> getUnboundGrid(Integer fondsId, String floorId, String regionId,
                                                    String shelfId, String search ){
        String username = SecurityUtils.getCurrentUsername();
        // A null fonds id falls back to the current user's fonds.
        fondsId = fondsId == null ? libraryFloorRepository.findFondsIdByUsername(username) : fondsId;
        floorId = StringUtils.isEmpty(floorId) ? null : floorId;
        regionId = StringUtils.isEmpty(regionId) ? null : regionId;
        shelfId = StringUtils.isEmpty(shelfId) ? null : shelfId;
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        return  bookShelfGridRepository.getUnboundGrid(fondsId,floorId,regionId,shelfId,search);
    }


    @Override
    public List<Map<String, Object>> getBoundGridByDevice(String deviceId, String search) {
        search = StringUtils.isEmpty(search) ? null : "%" + search + "%";
        return bookShelfGridRepository.getBoundGridByDevice(deviceId, search);
    }


    @Override
    @Transactional
    public String deviceShelfGridBinding(String deviceId, List<String> shelfGridIds){
        //获取之前的库位列表
        List<String> old = bookShelfGridRepository.findGridIdsByDeviceId(deviceId);
        //求增加的库位列表
        List<String> add = shelfGridIds.stream().filter(e->!old.contains(e)).collect(Collectors.toList());
        //求删除的库位列表
        List<String> delete = old.stream().filter(e->!shelfGridIds.contains(e)).collect(Collectors.toList());
        bookShelfGridRepository.deviceShelfGridBinding(deviceId,add);
        bookShelfGridRepository.unbindByGrid(delete);
        // The message reports how many grids were bound and how many were unbound in this call.
        return "绑定"+add.size()+"条层架位，解绑"+delete.size()+"条层架位";
    }

    @Override
    @Transactional
    public Integer delDeviceInfo(List<String> ids) {
        // Grids are unbound before the devices are deleted, so no grid keeps a binding to a
        // removed device.
        bookShelfGridRepository.unbindByDeviceId(ids);
        deviceInfoRepository.deleteAllByIdInBatch(ids);
        // Returns the number of ids given, not the number of rows actually deleted.
        return ids.size();
    }

    @Override
    public List<DeviceInfo> getCameraAllByGrid(String gridId){
        return deviceInfoRepository.getCameraAllByGrid(gridId);
    }

    public DeviceInfoServiceImpl(final DeviceInfoRepository deviceInfoRepository, final LibraryFloorRepository libraryFloorRepository, final LibraryRegionRepository libraryRegionRepository, final BookShelfRepository bookShelfRepository, final BookShelfGridRepository bookShelfGridRepository) {
        this.deviceInfoRepository = deviceInfoRepository;
        this.libraryFloorRepository = libraryFloorRepository;
        this.libraryRegionRepository = libraryRegionRepository;
        this.bookShelfRepository = bookShelfRepository;
        this.bookShelfGridRepository = bookShelfGridRepository;
    }
}
