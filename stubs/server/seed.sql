-- Stand-in for the app's backend, used only with the tests: the first data of its in-memory H2
-- database (Stub_Server runs it after schema.sql).

-- the start-up sync (0x400); the values are the app's own defaults (Jalderex_Service_Provider_Lib)
insert into config (name, val) values
    ('auth_with_sms', '1'),
    ('project_title', 'Sampleco'),
    ('project_website', 'Sampleco.example'),
    ('project_website_url', 'http://www.sampleco.example'),
    ('project_phone', '0900-0000000'),
    ('slideshow_title', 'SAMPLECO'),
    ('telegram_channel', 'sampleco'),
    ('instagram_page', 'sampleco'),
    ('bg_color', '#ffffff'),
    ('menu_h_bg_color', '#dddddd'),
    ('menu_v_bg_color', '#ffffff'),
    ('menu_h_position', '2'),
    ('menu_v_position', '1'),
    ('notification', '1');

-- two signed-up users: id 1 a worker, id 2 a customer
insert into users (user_key, group_id, cellphone) values
    ('worker-key-1', 2, '09120000001'),
    ('customer-key-2', 3, '09120000002');

-- users (0x402-0x405): the seeded users' profiles and the states to choose from
update users set nickname = 'رضا', email = 'worker@sampleco.example', state = 'تهران', city = 'تهران',
    address = 'تهران، خیابان آزادی، پلاک ۵', photo = '1' where id = 1;
update users set nickname = 'مریم', email = 'customer@sampleco.example', state = 'اصفهان', city = 'کاشان',
    address = 'کاشان، خیابان امیرکبیر، پلاک ۱۲', photo = '1' where id = 2;
insert into states (name) values ('تهران'), ('البرز'), ('اصفهان'), ('فارس');

-- pages (0x40F)
insert into pages (name, title, body) values
    ('terms_and_conditions', 'قوانین و مقررات',
     '۱. درخواست پس از پذیرش، الزام‌آور است.' || char(10) || '۲. هزینه در محل پرداخت می‌شود.');
-- shop (issue D): three products in two branches of categories, with colours, options,
-- features, comments (one awaiting approval), ratings, and a past order of the customer (user 2)
insert into shop_category (parent_id, title, description, priority) values
    (null, 'کالای دیجیتال', 'گوشی و لوازم جانبی', 1),
    (1, 'موبایل', 'گوشی های همراه', 1),
    (null, 'پوشاک', 'لباس و کفش', 2);

insert into shop_brand (title, description, created_at) values
    ('آلفا', 'سازنده گوشی', '2019-01-10 10:00:00'),
    ('بتا', 'تولید کننده پوشاک و گوشی', '2019-03-05 10:00:00');

insert into shop_product (category_id, brand_id, title, price_original, price_sell, review, purchase_guide,
        is_unavailable, warranty_type, warranty_month, image_count, priority, created_at) values
    (2, 1, 'گوشی آلفا', 1500000, 1250000, 'صفحه نمایش روشن و باتری پرقدرت', 'پیش از خرید حافظه را انتخاب کنید',
        0, 'گارانتی شرکتی', 18, 3, 2, '2019-06-01 10:00:00'),
    (2, 2, 'گوشی بتا', 990000, 990000, 'گوشی ساده و ارزان', '',
        0, 'گارانتی فروشگاه', 6, 1, 1, '2019-06-10 10:00:00'),
    (3, 2, 'تی شرت بتا', 200000, 180000, 'پارچه نخی', '',
        1, '', 0, 1, 0, '2019-07-01 10:00:00');

insert into shop_color (title, hex) values
    ('قرمز', 'ff0000'),
    ('آبی', '0000ff'),
    ('مشکی', '000000');

insert into shop_product_color (product_id, color_id, sort) values
    (1, 1, 0), (1, 2, 1),
    (3, 3, 0), (3, 2, 1);

insert into shop_field (title) values
    ('حافظه'),
    ('سایز');

insert into shop_product_field (product_id, field_id, val, sort) values
    (1, 1, '32GB', 0), (1, 1, '64GB', 1),
    (3, 2, 'S', 0), (3, 2, 'M', 1), (3, 2, 'L', 2);

insert into shop_product_feature (product_id, parameter, val) values
    (1, 'وزن', '150 گرم'),
    (1, 'صفحه نمایش', '6 اینچ'),
    (2, 'وزن', '170 گرم');

insert into shop_similar_product (product_id, similar_id) values
    (1, 2), (2, 1);

insert into shop_comment (product_id, user_id, name, email, msg, is_approved, created_at) values
    (1, 1, 'علی', 'ali@sampleco.example', 'محصول خوبی است', 1, '2019-07-23 10:00:00'),
    (1, null, 'سارا', 'sara@sampleco.example', 'ارسال سریع بود', 1, '2019-07-25 10:00:00'),
    (1, null, 'رضا', 'reza@sampleco.example', 'هنوز تایید نشده', 0, '2019-07-26 10:00:00');

insert into shop_rating (product_id, user_id, point) values
    (1, 1, 4),
    (1, null, 3);

insert into shop_ad (link) values
    ('https://www.sampleco.example/ads/1'),
    ('https://www.sampleco.example/ads/2'),
    ('https://www.sampleco.example/ads/3'),
    ('https://www.sampleco.example/ads/4'),
    ('https://www.sampleco.example/ads/5');

insert into shop_delivery_day (title) values
    ('1398/05/10'),
    ('1398/05/11'),
    ('1398/05/12'),
    ('1398/05/13'),
    ('1398/05/14');

insert into shop_order (user_id, type, receiver_name, receiver_cellphone, receiver_state, receiver_city,
        receiver_address, shopping_invoice, receive_date_time, location_x, location_y, discount_code, gift_card,
        total_price, status, payed, payed_code, created_at) values
    (2, 'پست', 'مشتری نمونه', '09120000002', 'تهران', 'تهران', 'خیابان آزادی، پلاک ۱', '', '1398/04/10 9 - 15',
        '35.754228', '51.368205', '', '', 1250000, 'تحویل شده', 1, 'TRX123', '2019-07-01 10:00:00');

insert into shop_order_row (order_id, product_id, num, price, color) values
    (1, 1, 1, 1250000, 'قرمز');

insert into shop_order_row_field (order_row_id, title, val) values
    (1, 'حافظه', '32GB');

-- social media album: the root with two sub-categories; seven items in the root (item 3 the movie),
-- one in the first sub-category
insert into album_categories (id, parent_id, title) values
    (1, null, 'آلبوم تصاویر'),
    (2, 1, 'طبیعت'),
    (3, 1, 'شهر');

insert into album_items (id, category_id, type, title) values
    (1, 1, 'image', 'دفتر'),
    (2, 1, 'image', 'کارگاه'),
    (3, 1, 'movie', 'معرفی خدمات'),
    (4, 1, 'image', 'تیم'),
    (5, 1, 'image', 'جشن'),
    (6, 1, 'image', 'نمایشگاه'),
    (7, 1, 'image', 'همایش'),
    (8, 2, 'image', 'کوهستان');

-- ads (classified ads, issue I): four cities, a two-level category tree, five ads (ad 3 waits for
-- approval; ad 1 has two photos, files/img/share/ads_item/img_1-1.jpg and img_2-1.jpg)
insert into ads_city (title) values ('تهران'), ('مشهد'), ('اصفهان'), ('شیراز');

insert into ads_category (parent_id, title) values
    (-1, 'وسایل نقلیه'),
    (-1, 'املاک'),
    (-1, 'لوازم الکترونیکی'),
    (1, 'خودرو'),
    (1, 'موتورسیکلت'),
    (2, 'اجاره آپارتمان'),
    (2, 'فروش آپارتمان'),
    (3, 'موبایل');

insert into ads (user_id, city_id, category_id, title, body, price, cellphone, is_confirm, create_time) values
    (1, 1, 4, 'سواری مدل ۱۳۹۰', 'بدون رنگ، یک دست مالک', '120000000', '09120000001', '1', '2024-05-01 10:00:00'),
    (1, 1, 5, 'موتور ۱۲۵ سی‌سی', 'کارکرد کم', '35000000', '09120000001', '1', '2024-05-02 10:00:00'),
    (1, 1, 8, 'گوشی موبایل نو', 'در جعبه، با گارانتی', '9000000', '09120000001', '', '2024-05-03 10:00:00'),
    (2, 2, 6, 'آپارتمان ۸۰ متری', 'طبقه دوم، آسانسوردار', '15000000', '09120000002', '1', '2024-05-04 10:00:00'),
    (2, 1, 4, 'وانت مدل ۱۳۹۵', 'سالم و بی‌تصادف', '300000000', '09120000002', '1', '2024-05-05 10:00:00');
-- screens (issue [B])

-- the introduction: one page per effect (page 0 shows img/share/introduction/2-1.jpg)
insert into introduction (page, effect_type, title, description) values
    (0, 1, 'خوش آمدید', 'همه خدمات در یک برنامه'),
    (1, 2, 'فروشگاه', 'خرید آنلاین کالا'),
    (2, 3, 'آگهی', 'ثبت و مشاهده آگهی در شهر شما'),
    (3, 4, 'خدمات', 'درخواست سرویس روی نقشه');

-- the drawer's about us and contact us pages
insert into pages (name, title, body) values
    ('about-us', 'درباره ما', 'شرکت نمونه از سال ۱۳۹۰ خدمات آنلاین ارائه می‌دهد.'),
    ('contact-us', 'تماس با ما', 'تلفن: 0900-0000000');

-- [H] news and the library (0x418-0x41B, 0x430)

-- the top of the news (1) with two sub-categories
insert into news_categories (parent_id, title) values
    (null, 'اخبار'),
    (1, 'ورزشی'),
    (1, 'فناوری');

-- six news items at the top (two pages of the list), one in the sports category
insert into news_items (category_id, title, intro, body, create_time) values
    (1, 'افتتاح کتابخانه‌ی تازه‌ی شهر', 'کتابخانه‌ی مرکزی امروز گشایش یافت.', 'کتابخانه‌ی مرکزی با ده هزار جلد کتاب و سالن مطالعه امروز گشایش یافت.', '2024/05/01 09:00'),
    (1, 'ساعت کاری تازه‌ی دفاتر', 'دفاتر از هفته‌ی آینده زودتر باز می‌شوند.', 'دفاتر خدمات از شنبه‌ی آینده ساعت هفت صبح باز می‌شوند.', '2024/05/02 10:00'),
    (1, 'جشنواره‌ی غذای محلی', 'جشنواره‌ی غذا در پارک شهر برگزار می‌شود.', 'جشنواره‌ی غذای محلی سه روز در پارک شهر برپاست.', '2024/05/03 11:00'),
    (1, 'بازگشایی خط تازه‌ی اتوبوس', 'خط تازه‌ی اتوبوس راه افتاد.', 'خط تازه‌ی اتوبوس میدان اصلی را به ایستگاه قطار می‌رساند.', '2024/05/04 12:00'),
    (1, 'نمایشگاه عکس در فرهنگسرا', 'نمایشگاه عکس تا پایان ماه باز است.', 'صد عکس از عکاسان جوان در فرهنگسرا به نمایش درآمده است.', '2024/05/05 13:00'),
    (1, 'آغاز ثبت‌نام کلاس‌های تابستانی', 'ثبت‌نام کلاس‌های تابستانی آغاز شد.', 'ثبت‌نام کلاس‌های هنر و ورزش تا پانزدهم خرداد ادامه دارد.', '2024/05/06 14:00'),
    (2, 'قهرمانی تیم شهر در مسابقات استانی', 'تیم شهر قهرمان شد.', 'تیم شهر در دیدار پایانی با دو گل پیروز شد.', '2024/05/07 15:00');

-- comments on the newest item (6): four approved, the last one still waiting for approval
insert into news_comments (news_id, user_id, user_name, message, create_time, is_approved) values
    (6, null, 'مریم', 'چه خبر خوبی!', '2024/05/06 15:00', '1'),
    (6, null, 'علی', 'کلاس‌ها برای بزرگسالان هم هست؟', '2024/05/06 16:00', '1'),
    (6, null, 'سارا', 'ممنون از اطلاع‌رسانی', '2024/05/06 17:00', '1'),
    (6, null, 'رضا', 'ثبت‌نام کردم', '2024/05/06 18:00', '1'),
    (6, 2, 'کاربر 2', 'هنوز تایید نشده', '2024/05/06 19:00', '');

-- the top of the library (1) with two sub-categories
insert into library_categories (parent_id, title) values
    (null, 'کتابخانه'),
    (1, 'مجلات علمی'),
    (1, 'مجلات تاریخی');

-- four magazines at the top (two pages of the list), one in the science category
insert into magazines (category_id, description) values
    (1, 'ماهنامه‌ی شهر، شماره‌ی ۱'),
    (1, 'ماهنامه‌ی شهر، شماره‌ی ۲'),
    (1, 'ماهنامه‌ی شهر، شماره‌ی ۳'),
    (1, 'ماهنامه‌ی شهر، شماره‌ی ۴'),
    (2, 'دانش امروز، شماره‌ی ۱');

-- service requests ([F]): the four types, a discount code, and two requests of customer 2: a new one
-- and one that worker 1 has done
insert into service_request_type (id, name) values
    (1, 'نظافت'),
    (2, 'تعمیرات'),
    (3, 'باغبانی'),
    (4, 'جابجایی');

insert into discount_code (code, percent) values
    ('OFF15', 15);

insert into service_request (customer_id, worker_id, type_id, lat, lng, date_time, address, description, price, discount_code, stat_id) values
    (2, 1, 2, 35.7219, 51.3347, 'شنبه 2024/03/23 ساعت 10', 'تهران، خیابان ولیعصر، پلاک 12', 'تعمیر شیر آب', '300000', '', 4),
    (2, null, 1, 35.7004, 51.338, 'یکشنبه 2024/03/24 ساعت 9', 'تهران، خیابان آزادی، پلاک 5', 'نظافت آشپزخانه', '500000', 'OFF15', 1);

-- shop browsing (issue E): a laptop sub-category, a sale on digital goods, four more products of
-- brand 1 and one of brand 2 (brand 1's page and the root listing take two pages of four; the
-- mobile category has a product for each filter to leave out), a rating, the users' favourites, a featured
-- brand and the slides' links
insert into config (name, val) values
    ('shop_title', 'فروشگاه'),
    ('shop_description', 'همه محصولات فروشگاه');

insert into shop_category (parent_id, title, description, priority) values
    (1, 'لپ تاپ', 'لپ تاپ و تبلت', 2);

update shop_category set sale_end = dateadd('DAY', 3, localtimestamp) where id = 1;

update shop_brand set is_featured = 1 where id = 1;

insert into shop_product (category_id, brand_id, title, price_original, price_sell, view_count, created_at) values
    (2, 1, 'گوشی آلفا پلاس', 1800000, 1800000, 5, '2019-08-01 10:00:00'),
    (2, 1, 'گوشی آلفا مکس', 2500000, 2300000, 9, '2019-08-10 10:00:00'),
    (4, 1, 'لپ تاپ آلفا', 30000000, 28000000, 2, '2019-09-01 10:00:00'),
    (4, 1, 'تبلت آلفا', 9000000, 9000000, 1, '2019-09-10 10:00:00'),
    (2, 2, 'گوشی بتا پرو', 1400000, 1400000, 3, '2019-09-20 10:00:00');

insert into shop_product_color (product_id, color_id, sort) values
    (4, 3, 0), (5, 3, 0), (8, 3, 0);

insert into shop_product_field (product_id, field_id, val, sort) values
    (4, 1, '32GB', 0), (5, 1, '128GB', 0), (8, 1, '32GB', 0);

insert into shop_rating (product_id, user_id, point) values
    (4, 1, 3);

insert into shop_favorite (user_id, product_id) values
    (2, 4),
    (2, 3),
    (1, 5);

insert into shop_slide (page, page_id, slide, category_id) values
    ('brands', 0, 0, 2), ('brands', 0, 1, 3),
    ('brand', 1, 0, 2), ('brand', 1, 1, 4),
    ('category', 0, 0, 1), ('category', 0, 1, 3),
    ('category', 1, 0, 2), ('category', 1, 1, 4);

-- [J] the voice bot: a greeting is answered with a greeting, "how are you" with "fine, thanks"
insert into bot_replies (word, reply) values
    ('سلام', 'سلام'),
    ('درود', 'سلام'),
    ('خوبی', 'خوبم مرسی شما خوبی'),
    ('خوبم', 'خدا را شکر'),
    ('مرسی', 'خواهش می‌کنم'),
    ('ممنون', 'خواهش می‌کنم'),
    ('خداحافظ', 'خداحافظ');
